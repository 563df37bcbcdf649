/*
 * Debug tooling that fills the sticker library up to a fixed total of 4000 stickers, using
 * temporary groups named "##TEMP##PADDING##", and later deletes those groups again. It also works
 * on downloaded ObdeNex items and usage data. Each action launches in viewModelScope, raises the
 * shared loading flag and lowers it in a completion handler. Results go to the screen as one-shot
 * toasts through effect, and group changes go to the app event bus. The numbered padding images
 * are rendered and saved only once, on the first padding run that needs them.
 */
package app.camera.recorder

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.campaign.LanviLioRepository
import app.campaign.StickerImageRepository
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.sticker.tempfile.StickerMakerStore
import dratador.ObdeNexStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger2
import sticker.realm.RealmDebugUtil

class DebugToolViewModel(
    private val groupRepository: LanviLioRepository,
    private val imageRepository: StickerImageRepository,
    private val realmDebugUtil: RealmDebugUtil,
    private val fileManager: StickerMakerStore,
    private val appEventBus: AppEventBus,
    private val obdeNexRepository: ObdeNexStore,
) : ViewModel() {

    sealed interface UiEvent {
        data class ToastMessage(val text: String) : UiEvent
    }

    /**
     * No replay or buffer is set, so a toast emitted while nothing collects effect is dropped.
     */
    private val events = MutableSharedFlow<UiEvent>()
    val effect = events.asSharedFlow()

    private val loadingState = MutableStateFlow(false)
    val loading = loadingState.asStateFlow()

    init {
        // This runs at construction, before the lazy stamps below call saveStamp, so the group id
        // is already in place when they are saved.
        fileManager.setGroupId(-1)
    }

    /**
     * Kotlin's default lazy is synchronized. The 40 bitmaps are drawn and saved once, and later
     * padding runs reuse the same paths. Keys 1 to 40 cover every position in a group, since
     * groups hold at most 40 stickers.
     */
    private val paddingImages = lazy {
        buildMap {
            for (i in 1..40) {
                val bitmap = renderTextBitmap(i.toString())
                val path = fileManager.saveStamp(bitmap, postfix = i.toString())
                put(i, path)
            }
        }
    }

    private val paddingImagePaths: Map<Int, String> get() = paddingImages.value

    private fun renderTextBitmap(text: String): Bitmap {
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint().apply {
            textSize = 72f
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
        }
        // Half the text's height (ascent plus descent) is added below the middle as the vertical
        // offset for the baseline.
        val baseline = (bitmap.height / 2.0 - (paint.ascent() + paint.descent()) / 2.0).toFloat()
        // Centre alignment places the text's middle at x = 50 in the 100-pixel-wide bitmap.
        canvas.drawText(text, (bitmap.width / 2).toFloat(), baseline, paint)
        return bitmap
    }

    fun deletePaddingImages() {
        viewModelScope.launch {
            loadingState.emit(true)
            runCatching {
                val groups = groupRepository.getAllStickerGroupsAsync()
                // The third component of each group is compared with the padding marker, so only
                // groups created by padImagesToLimit are removed.
                val deletedGroups = groups.filter { (_, _, name) -> name == "##TEMP##PADDING##" }
                groupRepository.deleteStickerGroupsAsync(deletedGroups.map { it.id }.toLongArray())
                deletedGroups
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                Logger2.e(throwable)
                throwable.localizedMessage?.let {
                    events.emit(UiEvent.ToastMessage(it))
                }
            }.onSuccess { groups ->
                appEventBus.send(StickerEvent.StickerGroupsDeletedForDebug(groups))
                events.emit(UiEvent.ToastMessage("Stickers deleted."))
            }
        }.invokeOnCompletion {
            // The handler runs after success, failure or cancellation. It assigns value because a
            // completion handler cannot call the suspending emit.
            loadingState.value = false
        }
    }

    fun padImagesToLimit() {
        viewModelScope.launch {
            loadingState.emit(true)
            runCatching {
                val currentGroups = groupRepository.getAllStickerGroupsAsync()
                val stickerCounts = currentGroups.map { background ->
                    imageRepository.suspendGetAllStickerImages(background.id).size
                }
                val total = 4000
                // If the existing groups hold 3915 stickers, 85 are needed, and the list becomes
                // [40, 40, 5]. A total at or above 4000 is clamped to 0 and leaves the list empty.
                val needToCreate = (total - stickerCounts.sum()).coerceAtLeast(0)
                // Split the missing stickers into groups of at most 40
                val listOfNumbers = MutableList(needToCreate / 40) { 40 }
                (needToCreate % 40).takeIf { it > 0 }?.let { listOfNumbers.add(it) }
                if (listOfNumbers.isEmpty() || listOfNumbers.sum() == 0) {
                    // Returning here ends the coroutine, so neither result callback runs. The
                    // completion handler still clears loading.
                    return@launch
                }
                val requestList = listOfNumbers.map { it to "##TEMP##PADDING##" }
                // The groups are created and announced before their images are inserted. also
                // returns the groups, which become the success value.
                realmDebugUtil.createMultipleLanviLio(requestList).also { groups ->
                    appEventBus.send(StickerEvent.StickerGroupsCreatedForDebug(groups))
                    realmDebugUtil.createMultipleImages(groups, paddingImagePaths)
                }
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                throwable.localizedMessage?.let {
                    events.emit(UiEvent.ToastMessage(it))
                }
            }.onSuccess { groups ->
                for (g in groups) {
                    // Each count is read back from the repository after insertion, so the update
                    // event carries the stored totals.
                    g.stickerCount = imageRepository.countStickerImagesInGroup(g.id)
                }
                appEventBus.send(StickerEvent.StickerGroupsUpdatedForDebug(groups))
                events.emit(UiEvent.ToastMessage("Stickers created."))
            }
        }.invokeOnCompletion {
            loadingState.value = false
        }
    }

    fun deleteAllDownloadedObdeNex() {
        viewModelScope.launch {
            loadingState.emit(true)
            val frames = obdeNexRepository.getDownloadedObdeNex()
            // Each downloaded item is passed to updateObdeNex in turn. Loading is cleared by the
            // completion handler below.
            for (frame in frames) {
                obdeNexRepository.updateObdeNex(frame)
            }
        }.invokeOnCompletion {
            loadingState.value = false
        }
    }

    fun deleteObdeNexUsage() {
        viewModelScope.launch {
            // Unlike the other actions, this one neither sets the loading flag nor sends a toast.
            obdeNexRepository.clearDecoFrames()
        }
    }

    companion object
}
