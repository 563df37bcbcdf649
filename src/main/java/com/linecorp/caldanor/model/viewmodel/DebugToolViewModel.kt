/*
 * Backs a debug screen that pads the sticker store up to 4000 images with placeholder groups, and
 * deletes those placeholder groups again. Each action runs in viewModelScope and first sets the
 * loading flag. It then reads or writes through the repositories on realmDispatcher, posts an
 * AppEvent and a toast Effect, and clears the flag. Placeholder groups are recognised only by
 * their PADDING_NAME name. The numbered bitmaps in imageCache are rendered and saved once, the
 * first time padding uses them.
 */
package com.linecorp.caldanor.model.viewmodel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.rx3.awaitFirst
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineDispatcher
import oh.AppEvent
import oh.AppEventBus
import vh.FileManager
import vi.LanviLioRepository
import vi.StickerImageRepository
import wi.RealmDebugUtil
import java.util.concurrent.CancellationException

class DebugToolViewModel(
    private val groupRepository: LanviLioRepository,
    private val imageRepository: StickerImageRepository,
    private val realmDebugUtil: RealmDebugUtil,
    private val fileManager: FileManager,
    val realmDispatcher: CoroutineDispatcher,
    private val appEventBus: AppEventBus,
) : ViewModel() {

    companion object {
        /**
         * Marker name given to every padding group; deletion matches groups by exact equality with
         * it.
         */
        private const val PADDING_NAME = "##TEMP##PADDING##"
        /**
         * Passed to clearCache at construction, so the files cached under this id are cleared each
         * time the view model is created.
         */
        private const val STICKER_GROUP_ID: Long = -1
    }

    sealed interface Effect {
        data class ToastMessage(val text: String) : Effect
    }

    /**
     * Created with no replay or buffer, so an effect emitted while nothing collects is dropped
     * rather than kept for later.
     */
    private val effectFlow = MutableSharedFlow<Effect>()
    val effect: SharedFlow<Effect> = effectFlow.asSharedFlow()

    private val _isLoadingStateFlow = MutableStateFlow(false)
    val isLoadingStateFlow = _isLoadingStateFlow.asStateFlow()

    /**
     * Maps each number from 1 to 40 to what saveBitmap returns for a bitmap showing that number;
     * 40 matches the group size used when padding.
     */
    private val imageCache by lazy {
        (1..40).associateWith { number ->
            val bitmap = createBitmapFromText("$number")
            fileManager.saveBitmap(bitmap)
        }
    }

    init {
        fileManager.clearCache(STICKER_GROUP_ID)
    }

    fun deletePaddingImages() = viewModelScope.launch {
        _isLoadingStateFlow.emit(true)
        runCatching {
            // The destructuring takes the third component of each group as its name. Matching
            // groups are gathered into one list and their ids deleted in one call. The same list
            // is emitted after the delete completes, so the event carries exactly the deleted
            // groups.
            val deletedStickerGroups = withContext(realmDispatcher) {
                groupRepository.getStickerGroups()
                    .filter { (_, _, name) ->
                        name == PADDING_NAME
                    }
                    .toList()
                    .flatMap { list ->
                        val ids = list.map { it.id }
                            .toLongArray()
                        groupRepository.deleteStickerGroups(*ids)
                            .andThen(
                                Single.just(list)
                            )
                    }
                    .await()
            }
            deletedStickerGroups
        }.onSuccess { allStickerGroups ->
            appEventBus.post(AppEvent.StickerGroupsDeleted(allStickerGroups))
            effectFlow.emit(Effect.ToastMessage("Stickers deleted."))
        }.onFailure {
            // Rethrown so that cancelling viewModelScope still ends the coroutine instead of
            // showing a toast.
            if (it is CancellationException) {
                throw it
            }
            av.a_2.e(it)
            // A failure without a message produces no toast.
            it.localizedMessage?.let { errorMessage ->
                effectFlow.emit(Effect.ToastMessage(errorMessage))
            }
        }
        // Reached after both the success and the failure path.
        _isLoadingStateFlow.emit(false)
    }

    fun padImagesToLimit() = viewModelScope.launch {
        _isLoadingStateFlow.emit(true)
        runCatching {
            // Counts the images of every group, one Single per group, and sums the counts starting
            // from 0.
            val currentTotalCount = withContext(realmDispatcher) {
                groupRepository.getStickerGroups()
                    .flatMapSingle { group ->
                        imageRepository.getImages(group.id)
                            .count()
                    }
                    .reduce(0) { totalCount, imageCount ->
                        (totalCount + imageCount).toInt()
                    }
                    .await()
            }
            // For example, with 2530 existing images, 1470 are requested: 36 groups of 40 plus one
            // group of 30. With 4000 or more existing images, the request is 0.
            val requestedCount = (4000 - currentTotalCount).coerceAtLeast(0)
            val createGroupSize = requestedCount / 40
            val groupImageCount = ArrayList<Int>(createGroupSize)
            repeat(createGroupSize) {
                groupImageCount += 40
            }
            val remainCount = requestedCount % 40
            if (remainCount > 0) {
                groupImageCount += remainCount
            }
            if (groupImageCount.isEmpty() || groupImageCount.sum() == 0) {
                // Returning here skips the reset after the catch block, so the loading flag is
                // cleared first. This path runs when 4000 or more images already exist.
                _isLoadingStateFlow.emit(false)
                return@launch
            }
            // Each pair holds an image count and the group name, one pair per group to create.
            val createLanviLioData = groupImageCount.map { imageCount ->
                imageCount to PADDING_NAME
            }
            // The inserted groups are posted as updated first, and then the image cache is applied
            // to them. Reading imageCache here triggers its one-time bitmap rendering. awaitFirst
            // takes the first value emitted.
            val createdStickerGroups = realmDebugUtil.insertPaddingImages(createLanviLioData)
                .flatMap { allStickerGroups ->
                    appEventBus.post(AppEvent.StickerGroupsUpdated(allStickerGroups))
                    realmDebugUtil.updateImageCache(allStickerGroups, imageCache)
                        .map { allStickerGroups }
                }
                .awaitFirst()
            createdStickerGroups
        }.onSuccess { allStickerGroups ->
            allStickerGroups.forEach { group ->
                group.stickerCount = imageRepository.countImages(group.id)
            }
            appEventBus.post(AppEvent.StickerGroupsCreated(allStickerGroups))
            effectFlow.emit(Effect.ToastMessage("Stickers created."))
        }.onFailure {
            if (it is CancellationException) {
                throw it
            }
            it.localizedMessage?.let { errorMessage ->
                effectFlow.emit(Effect.ToastMessage(errorMessage))
            }
        }
        _isLoadingStateFlow.emit(false)
    }

    private fun createBitmapFromText(text: String): Bitmap {
        val destination = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(destination)
        val paint = Paint().apply {
            textSize = 72f
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL
        }
        // ascent is negative, so this gives ascent height minus descent. Adding half of it to the
        // centre places the glyphs vertically centred. For instance, ascent -60 and descent 15
        // give 45, which puts the baseline at 72.5 in the 100-pixel bitmap.
        val textHeight = -(paint.ascent() + paint.descent())
        // With textAlign set to CENTER, drawText treats x as the horizontal centre of the text.
        val xPos = destination.width / 2
        val yPos = destination.height / 2.0 + textHeight / 2.0
        canvas.drawText(text, xPos.toFloat(), yPos.toFloat(), paint)
        return destination
    }
}
