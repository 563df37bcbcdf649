/*
 * Loads sticker frame categories from ObdeNexStore, tracks each frame's download state inside the
 * loaded category lists, and reports one-off events through a SharedFlow. A reload sets the list
 * state to Loading, fetches categories plus recently used frames, and publishes a Loaded map or
 * Idle. A download launches a job that marks the frame Downloading, saves it through the store,
 * then writes Downloaded, NotDownloaded or Error back into the same lists. State updates only take
 * effect once categories are Loaded, so a reload should run before downloads.
 */
package obdenex.viewmodel

import android.graphics.Rect

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.obdenex.overlay.toToolBarItem
import app.framecache.ObdeNexCache

import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import com.linecorp.caldanor.model.ObdeNexUsage
import com.linecorp.caldanor.model.StickerType

import lanmetec.ObdeNexCategoryState
import lanmetec.ObdeNexListState
import lanmetec.ObdeNexState
import dratador.ObdeNexStore

import app.lifecycle.SchedulerProvider

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentMap

import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import obdenex.resources.ObdeNexResources

import logging.Logger2

import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.CancellationException

open class ObdeNexViewModel(
    private val obdeNexRepository: ObdeNexStore,
    private val obdeNexFileManager: ObdeNexCache
) : ViewModel() {

    private val mutableToolBarItems = MutableStateFlow<PersistentList<ObdeNexToolBarItem>>(persistentListOf())
    private val toolBarItems: StateFlow<PersistentList<ObdeNexToolBarItem>> = mutableToolBarItems

    /**
     * Goes from Loading to Loaded on success, or to Idle when fetching fails or returns no
     * categories.
     */
    private val mutableCategories = MutableStateFlow<ObdeNexListState>(ObdeNexListState.Loading)
    val categories: StateFlow<ObdeNexListState> = mutableCategories

    /**
     * Keyed by frame id, so a second download of the same id replaces the stored Job without
     * cancelling the first; entries are removed when a download finishes.
     */
    private val downloadJobs = mutableMapOf<Long, Job>()

    /**
     * Has no replay or buffer, so effects emitted while nothing collects are dropped.
     */
    private val effectChannel = MutableSharedFlow<Effect>()
    val effect: SharedFlow<Effect> = effectChannel.asSharedFlow()

    fun toToolBarItem(obdeNex: ObdeNex): ObdeNexToolBarItem {
        return obdeNex.toToolBarItem(obdeNexFileManager)
    }

    fun isObdeNexDownloaded(obdeNexId: Long): Boolean {
        return obdeNexFileManager.hasAllFiles(obdeNexId)
    }

    /**
     * Id 0 returns the bundled default frame and mask; any other id resolves cached files and
     * throws FileNotFoundException if either is missing, checking the frame first.
     */
    fun getObdeNexImages(id: Long): Pair<Any, Any> {
        return if (id == DEFAULT_FRAME_ITEM.obdeNexId) {
            Pair(DEFAULT_FRAME_ITEM.frame, DEFAULT_FRAME_ITEM.mask)
        } else {
            Pair(
                getObdeNexFile(id, ObdeNexCache.FrameType.FRAME),
                getObdeNexFile(id, ObdeNexCache.FrameType.MASK)
            )
        }
    }

    private fun getObdeNexFile(obdeNexId: Long, type: ObdeNexCache.FrameType): File {
        return obdeNexFileManager.fileFor(obdeNexId, type) ?: throw FileNotFoundException()
    }

    fun downloadObdeNex(obdeNex: ObdeNex) {
        downloadJobs[obdeNex.id] = viewModelScope.launch { downloadSingleObdeNex(obdeNex) }
    }

    /**
     * The inner launch lets the deletion run alongside, so the Error state and the
     * MissingFrameHandled effect do not wait for it to finish.
     */
    fun handleMissingObdeNex(id: Long, error: Throwable) {
        viewModelScope.launch {
            launch {
                obdeNexRepository.deleteObdeNex(obdeNexId = id)
            }
            updateItemDownloadState(id, ObdeNexState.Error(error))
            effectChannel.emit(Effect.MissingFrameHandled)
        }
    }

    /**
     * The recent list is refreshed only when a download category is selected and the loaded map
     * already holds a non-empty recently used list.
     */
    fun recordObdeNexUsageIfNeeded(
        id: Long,
        stickerType: StickerType,
        selectedCategory: ObdeNexCategoryState
    ) {
        viewModelScope.launch {
            obdeNexRepository.getObdeNexUsage(frameId = id)

            val currentlyCategories = mutableCategories.value as? ObdeNexListState.Loaded
            val recentlyUsedDecoFrames =
                currentlyCategories?.decoFramesCategoryMap?.get(ObdeNexCategoryState.NoDownload)

            if (selectedCategory is ObdeNexCategoryState.DownloadObdeNex && !recentlyUsedDecoFrames.isNullOrEmpty()) {
                reloadRecentUsedDecoFrames(stickerType)
            }
        }
    }

    fun reloadObdeNexListWithCategory(stickerType: StickerType) {
        // Set synchronously, before the launch, so observers see Loading at once.
        mutableCategories.value = ObdeNexListState.Loading
        viewModelScope.launch {
            val result = getObdeNexCategoryListDownloadState(stickerType)
            mutableCategories.value = result
            effectChannel.emit(Effect.CategoryReloaded)
        }
    }

    /**
     * If the store returns no recent frames, the old list is left as it is rather than being
     * emptied.
     */
    fun reloadRecentUsedDecoFrames(stickerType: StickerType) {
        viewModelScope.launch {
            val deco = loadRecentDecoFrames(stickerType)
            if (deco.isEmpty()) {
                return@launch
            }
            val currentlyCategories = mutableCategories.value as? ObdeNexListState.Loaded
            val recentlyUsedDecoFrames =
                currentlyCategories?.decoFramesCategoryMap?.get(ObdeNexCategoryState.NoDownload)
            // Replaces the contents of the existing SnapshotStateList in place, so Compose readers
            // of that list see the change without a new state being emitted.
            recentlyUsedDecoFrames?.apply {
                clear()
                addAll(deco)
            }
        }
    }

    /**
     * Usages with a null frame are skipped.
     */
    private suspend fun loadRecentDecoFrames(stickerType: StickerType): List<ObdeNex> {
        return obdeNexRepository.getObdeNexUsagesByType(stickerType)
            .mapNotNull(ObdeNexUsage::obdeNex)
    }

    /**
     * Runs on the default thread; it only logs a warning when categories are not Loaded or no
     * frame has this id.
     */
    private suspend fun updateItemDownloadState(id: Long, downloadState: ObdeNexState) {
        withContext(SchedulerProvider.instance.defaultThread()) {
            val currentlyCategories = mutableCategories.value as? ObdeNexListState.Loaded
            if (currentlyCategories == null) {
                Logger2.warn("Can't find the deco frame $id in the category map.")
                return@withContext
            }
            currentlyCategories.allFrames.find { it.id == id }?.let { frame ->
                val updatedFrame = frame.copyWithDownloadState(downloadState)
                currentlyCategories.replaceFrame(updatedFrame)
            } ?: run {
                Logger2.warn("Can't find the deco frame $id in the category map.")
            }
        }
    }

    private suspend fun updateObdeNexDownloadState(
        obdeNex: ObdeNex,
        downloadState: ObdeNexState
    ) {
        updateItemDownloadState(obdeNex.id, downloadState)
    }

    /**
     * Each state sets all three fields. For example, Error(e) gives downloaded=false,
     * isDownloading=false and error=e, while the other three states clear error.
     */
    private fun ObdeNex.copyWithDownloadState(downloadState: ObdeNexState): ObdeNex {
        return when (downloadState) {
            ObdeNexState.NotDownloaded -> copy(downloaded = false, error = null, isDownloading = false)
            ObdeNexState.Downloaded -> copy(downloaded = true, error = null, isDownloading = false)
            ObdeNexState.Downloading -> copy(downloaded = false, error = null, isDownloading = true)
            is ObdeNexState.Error -> copy(downloaded = false, error = downloadState.throwable, isDownloading = false)
        }
    }

    /**
     * The frame is marked Downloading before the save, so the UI shows progress while saveObdeNex
     * suspends.
     */
    private suspend fun downloadSingleObdeNex(obdeNex: ObdeNex) {
        updateObdeNexDownloadState(obdeNex, ObdeNexState.Downloading)

        val result = runCatching { obdeNexRepository.saveObdeNex(obdeNex) }

        // Cancelling the job ends as NotDownloaded with no effect. Any other failure emits
        // DownloadFailed before logging and ends as Error.
        val downloadState = result.map { ObdeNexState.Downloaded }
            .getOrElse { error ->
                when (error) {
                    is CancellationException -> {
                        Logger2.debug("Cancel deco frame (id: ${obdeNex.id}, name: ${obdeNex.name}) downloading.")
                        ObdeNexState.NotDownloaded
                    }
                    else -> {
                        effectChannel.emit(Effect.DownloadFailed(obdeNex.id, error))
                        Logger2.error(error, "Couldn't download deco frame.")
                        ObdeNexState.Error(error)
                    }
                }
            }

        // NonCancellable lets the final state be written even when the job is being cancelled;
        // otherwise a cancelled frame would stay marked Downloading.
        withContext(NonCancellable) {
            updateObdeNexDownloadState(obdeNex, downloadState)
        }
        downloadJobs.remove(obdeNex.id)
    }

    /**
     * One-off events for the UI, delivered through effect.
     */
    sealed interface Effect {
        data class DownloadFailed(
            val obdeNexId: Long,
            val throwable: Throwable
        ) : Effect

        object MissingFrameHandled : Effect
        object CategoryReloaded : Effect
    }

    /**
     * Loads the deco frame categories, with the recently used frames as the first category.
     */
    private suspend fun getObdeNexCategoryListDownloadState(stickerTypeFilter: StickerType): ObdeNexListState {
        val result = runCatching {
            obdeNexRepository.getObdeNexCategories(stickerTypeFilter)
        }

        result.onFailure {
            Logger2.error(it, "Error occurred while refreshing deco frame list.")
        }
        result.onSuccess {
            Logger2.info("Completed refreshing deco frame list")
        }

        // A failed fetch and an empty category list both yield Idle, and recent frames are not
        // loaded in either case.
        val deco = result.getOrNull() ?: return ObdeNexListState.Idle

        if (deco.isEmpty()) {
            return ObdeNexListState.Idle
        }

        val recentlyUsed = loadRecentDecoFrames(stickerTypeFilter)
        val categoryMap: MutableMap<ObdeNexCategoryState, SnapshotStateList<ObdeNex>> = mutableMapOf()

        // Recently used frames are kept under their own key, ahead of the real categories.
        categoryMap[ObdeNexCategoryState.NoDownload] = recentlyUsed.toMutableStateList()

        // hasNewObdeNex is true when at least one frame has isNew == true; a null isNew counts as
        // not new. For example, frames with isNew values null, false and true give true.
        deco.forEach { category ->
            categoryMap[ObdeNexCategoryState.DownloadObdeNex(
                obdeNexCategory = category,
                hasNewObdeNex = category.decoFrames.any { it.isNew == true }
            )] = category.decoFrames.toMutableStateList()
        }

        // mutableOf and toPersistentMap both keep insertion order, so the recently used entry
        // stays first.
        return ObdeNexListState.Loaded(categoryMap.toPersistentMap())
    }

    companion object {
        /**
         * Its id 0 is what getObdeNexImages checks to return the bundled frame and mask instead of
         * cached files.
         */
        private val DEFAULT_FRAME_ITEM = ObdeNexToolBarItem(
            obdeNexId = 0L,
            name = "frame_default",
            frame = ObdeNexResources.defaultFrame,
            mask = ObdeNexResources.defaultMask,
            objectPosition = Rect(325, 251, 725, 651)
        )
    }
}
