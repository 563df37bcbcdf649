/*
 * Holds the fonts the editor can offer, each with a download state, and reports results to the UI
 * through two flows. loadAvailableFontList fetches fonts from the repository, fills one snapshot
 * list and publishes Loading, then Success or Error on state. downloadFont and reportMissingFont
 * later change entries of that same list by font id, so they only affect fonts already loaded.
 * One-off events go out on effect, and createFontOption builds a path-backed option from the
 * storage.
 */
package editor.font

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.Font
import font.FontStorage
import font2.FontRepository
import fontdownload.DownloadFontItemUiState as DownloadFontItem
import fontdownload.DownloadState
import fontdownload.FontListState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger2

class EditorFontViewModel(
    private val fontRepository: FontRepository,
    private val fontFileManager: FontStorage,
) : ViewModel() {

    sealed interface FontEvent {
        data class DownloadFailed(val fontId: Long, val throwable: Throwable) : FontEvent
        object Reported : FontEvent
    }

    private val stateFlow = MutableStateFlow<FontListState>(FontListState.Loading)
    val state: StateFlow<FontListState> = stateFlow.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing is collecting is dropped, and emit
     * suspends until current collectors take it.
     */
    private val effectChannel = MutableSharedFlow<FontEvent>()
    val effect: SharedFlow<FontEvent> = effectChannel.asSharedFlow()

    /**
     * Success wraps this very list, so in-place edits here reach the UI without a new value on
     * state.
     */
    private val fontList: SnapshotStateList<DownloadFontItem> = mutableStateListOf()

    private fun updateDownloadState(fontId: Long, downloadState: DownloadState) {
        val index = fontList.indexOfFirst { fontId == it.font.id }
        // Ids not in the list, for example before loading finishes or after a failed load, are
        // ignored.
        if (index < 0) return
        // Replacing the element with a copy, rather than mutating it, is what lets the snapshot
        // list signal the change.
        fontList[index] = fontList[index].copy(downloadState = downloadState)
    }

    private fun updateFontDownloadState(font: Font, downloadState: DownloadState) {
        updateDownloadState(font.id, downloadState)
    }

    fun downloadFont(font: Font) {
        viewModelScope.launch {
            updateFontDownloadState(font, DownloadState.Downloading)
            runCatching { fontRepository.downloadFont(font) }
                .onSuccess {
                    updateFontDownloadState(font, DownloadState.Completed)
                }
                .onFailure {
                    // runCatching also catches coroutine cancellation, so a cancelled download is
                    // reset to Idle instead of being shown as an error.
                    when (it) {
                        is CancellationException -> {
                            Logger2.debug("Cancel download font (id: ${font.id}, name: ${font.name}) .")
                            updateFontDownloadState(font, DownloadState.Idle)
                        }

                        else -> {
                            effectChannel.emit(FontEvent.DownloadFailed(font.id, it))
                            Logger2.error(it, "Couldn't download font ")
                            updateFontDownloadState(font, DownloadState.Error(it))
                        }
                    }
                }
        }
    }

    fun createFontOption(font: Font): EditorFontOption {
        return EditorFontOption(font.id, font.name, fontFileManager.getFontPath(font.id))
    }

    fun loadAvailableFontList() {
        // Set before launching, so the UI sees Loading at once even when an earlier result is
        // showing.
        this@EditorFontViewModel.stateFlow.value = FontListState.Loading
        viewModelScope.launch {
            fontList.clear()

            val result = runCatching { fontRepository.getFonts() }
                .onFailure { Logger2.error(it, "Error occurred while download font list.") }
                .onSuccess { Logger2.info("Completed download font list") }

            val stateFlow = result
                .map { list ->
                    list.map { font ->
                        DownloadFontItem(
                            font = font,
                            downloadState = when {
                                // A font already marked downloaded starts as Completed, any other
                                // as Idle.
                                font.downloaded -> DownloadState.Completed
                                else -> DownloadState.Idle
                            }
                        )
                    }
                }.map { list ->
                    this@EditorFontViewModel.fontList.clear()
                    this@EditorFontViewModel.fontList.addAll(list)
                    FontListState.Success(this@EditorFontViewModel.fontList)
                }.getOrElse { FontListState.Error(it) }

            // The local named stateFlow shadows the property, hence the qualified name.
            this@EditorFontViewModel.stateFlow.value = stateFlow
        }
    }

    fun reportMissingFont(fontId: Long, throwable: Throwable) {
        viewModelScope.launch {
            // Deletion runs as a child coroutine; the error state and the Reported event do not
            // wait for it.
            launch { fontRepository.deleteFont(fontId) }
            updateDownloadState(fontId, DownloadState.Error(throwable))
            effectChannel.emit(FontEvent.Reported)
        }
    }
}
