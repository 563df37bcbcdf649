/*
 * Holds deco frame state for a Compose screen: a tool bar list of downloaded frames followed by a
 * built-in default, and a list state that carries the full frame list with per-frame download
 * flags. reloadObdeNexList fills the snapshot list decoFrames and publishes it inside Success.
 * Download, delete and cancel then rewrite single entries of that list through
 * updateDownloadState, so they only show once a reload has placed the frame there. Running
 * downloads are kept by id so they can be cancelled.
 */
package com.linecorp.caldanor.obdenex.viewmodel

import android.graphics.Rect
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import dispatchers.AppDispatchers
import filemanager.DecoFrameFileManager
import logging.Logger
import repository.DecoFrameRepository
import resources.DecoFrameResources
import state.DecoFrameListState
import state.DownloadState
import java.io.File
import java.io.FileNotFoundException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ObdeNexViewModel(
    private val obdeNexRepository: DecoFrameRepository,
    private val obdeNexFileManager: DecoFrameFileManager
) : ViewModel() {
    /**
     * One job per frame id. Starting a second download for the same id overwrites the entry, so
     * cancelDownload then reaches only the newest job.
     */
    private val downloadJobs: MutableMap<Long, Job> = mutableMapOf()

    private val _toolBarItems = MutableStateFlow<ImmutableList<ObdeNexToolBarItem>>(persistentListOf())
    val toolBarItems: StateFlow<ImmutableList<ObdeNexToolBarItem>> = _toolBarItems

    private val _obdeNexListState = MutableStateFlow<DecoFrameListState>(DecoFrameListState.Loading)
    val obdeNexListState: StateFlow<DecoFrameListState> = _obdeNexListState

    // Deco frame list to give to the view (compose) in order to display to the user.
    private val decoFrames = mutableStateListOf<ObdeNex>()

    // Load the downloaded deco frames.
    fun loadDownloadedObdeNexToolBarItems() {
        viewModelScope.launch {
            // Any failure, including a FileNotFoundException from toToolBarItem when a single file
            // is missing, skips the update and leaves the previous tool bar list in place. On
            // success the default item is always placed last.
            runCatching {
                obdeNexRepository.getDownloadedDecoFrames()
                    .map { it.toToolBarItem() }
            }.onSuccess { items ->
                _toolBarItems.value = (items + defaultItem).toImmutableList()
            }.onFailure { error ->
                Logger.error(error, "Couldn't load downloaded deco frames.")
            }
        }
    }

    // Refresh the whole deco frame list from scratch.
    fun reloadObdeNexList() {
        // Set before launching so the UI sees Loading at once, not after the coroutine starts.
        _obdeNexListState.value = DecoFrameListState.Loading

        viewModelScope.launch {
            decoFrames.clear()

            _obdeNexListState.value = run {
                val decoFramesResult = runCatching {
                    obdeNexRepository.getDecoFrames()
                }

                decoFramesResult.exceptionOrNull()?.let { error ->
                    Logger.error(error, "Error occurred while refreshing deco frame list.")
                }
                if (decoFramesResult.isSuccess) {
                    Logger.info("Completed refreshing deco frame list")
                }

                // The Error branch comes from the exception. Otherwise the elvis runs let on the
                // view model, and getOrThrow cannot throw because the result is a success.
                decoFramesResult.exceptionOrNull()?.let {
                    DecoFrameListState.Error(it)
                }?: let {
                    // The list is cleared again right before filling, so a result never adds to
                    // entries left from earlier.
                    decoFrames.clear()
                    decoFrames.addAll(decoFramesResult.getOrThrow())
                    DecoFrameListState.Success(decoFrames)
                }
            }
        }
    }
    /**
     * Returns null when no job is stored for the id. Cancelling leads downloadSingleObdeNex into
     * its Canceled branch when the repository call ends with a CancellationException.
     */
    fun cancelDownload(obdeNexId: Long) = downloadJobs[obdeNexId]?.cancel()

    // Delete the deco frame and mark it as not downloaded in the list.
    fun deleteObdeNex(obdeNex: ObdeNex) = viewModelScope.launch(AppDispatchers.database) {
        val updateDatabaseResult = runCatching {
            obdeNexRepository.delete(obdeNex)
        }
        updateDatabaseResult.exceptionOrNull()?.let { error ->
            Logger.error(error, "couldn't update deco frame ${obdeNex.id} in database.")
        }
        if (updateDatabaseResult.isSuccess) {
            updateDownloadState(obdeNex, DownloadState.Canceled)
        }
    }

    /**
     * Both state updates and the download itself run on the network dispatcher.
     */
    private suspend fun downloadSingleObdeNex(obdeNex: ObdeNex) = withContext(AppDispatchers.network) {

        updateDownloadState(obdeNex, DownloadState.Downloading)

        val result = runCatching {
            obdeNexRepository.download(obdeNex)
        }

        // A CancellationException maps to Canceled and any other error to Failed(error). A null
        // exception means success and gives Completed.
        val downloadState = result.exceptionOrNull()?.let { error ->
            when (error) {
                is CancellationException -> {
                    Logger.debug("Cancel deco frame (id: ${obdeNex.id}, name: ${obdeNex.name}) downloading.")
                    DownloadState.Canceled
                }
                else -> {
                    Logger.error(error, "Couldn't download deco frame.")
                    DownloadState.Failed(error)
                }
            }
        } ?: DownloadState.Completed

        updateDownloadState(obdeNex, downloadState)
    }

    fun downloadObdeNex(obdeNex: ObdeNex) {
        // The finally block compares identity against coroutineContext[Job]. An older job that
        // finishes after being replaced therefore leaves the newer entry alone.
        val downloadJob = viewModelScope.launch {
            try {
                downloadSingleObdeNex(obdeNex)
            } finally {
                // The job is removed from the map whatever the outcome, on the main thread and
                // only if it is still the stored one, so a later cancelDownload for this id does
                // nothing.
                if (downloadJobs[obdeNex.id] === coroutineContext[Job]) {
                    downloadJobs.remove(obdeNex.id)
                }
            }
        }
        // Stored after launch returns. This is the reference the finally block's identity check
        // compares against.
        downloadJobs[obdeNex.id] = downloadJob
    }

    private fun updateDownloadState(
       obdeNex: ObdeNex,
       state: DownloadState
    ) {
        // The match is by id, so a stale or modified copy of the frame still finds its slot.
        val index = decoFrames.indexOfFirst { it.id == obdeNex.id }
        if (index < 0) {
            Logger.warn("Can't find the deco frame ${obdeNex.id} in the list.")
            return
        }
        // Built from the passed obdeNex, not the list entry. For example, Failed(e) gives
        // isDownloaded = false, downloadError = e and isDownloading = false. Completed gives
        // isDownloaded = true and downloadError = null.
        decoFrames[index] = obdeNex.copy(
            isDownloaded = state == DownloadState.Completed,
            downloadError = (state as? DownloadState.Failed)?.error,
            isDownloading = state == DownloadState.Downloading,
        )
    }

    /**
     * Throws FileNotFoundException if any of the three files is missing. rect is null when
     * faceLocation is null.
     */
    protected fun ObdeNex.toToolBarItem(): ObdeNexToolBarItem {
        return ObdeNexToolBarItem(
            obdeNexId = this.id,
            preview = getFile(this.id, DecoFrameFileManager.FileType.PREVIEW),
            mask = getFile(this.id, DecoFrameFileManager.FileType.MASK),
            frame = getFile(this.id, DecoFrameFileManager.FileType.FRAME),
            rect = this.faceLocation?.toRect()
        )
    }

    /**
     * Turns a null from the file manager into a FileNotFoundException, so callers get a File or an
     * exception.
     */
    private fun getFile(obdeNexId: Long, type: DecoFrameFileManager.FileType) : File {
        return obdeNexFileManager.getFile(obdeNexId, type) ?: throw FileNotFoundException()
    }

    /**
     * getFrameAndMaskFiles treats id 0L as this item. Its rect spans 325..725 by 251..651, a 400
     * by 400 square.
     */
    companion object {
        // Built-in deco frame, appended after the downloaded ones in the tool bar.
        val defaultItem = ObdeNexToolBarItem(
            0L,
            preview = DecoFrameResources.preview,
            mask = DecoFrameResources.mask,
            frame = DecoFrameResources.frame,
            rect = Rect(325, 251, 725, 651)
        )
    }

    // Frame and mask files of a deco frame; the default item uses its bundled files.
    fun getFrameAndMaskFiles(id: Long): Pair<File, File> {
        return if (id == defaultItem.obdeNexId) {
            defaultItem.frame to defaultItem.mask
        } else {
            // Any other id goes through getFile, so a missing frame or mask throws
            // FileNotFoundException.
            getFile(id, DecoFrameFileManager.FileType.FRAME) to
            getFile(id, DecoFrameFileManager.FileType.MASK)
        }
    }

}
