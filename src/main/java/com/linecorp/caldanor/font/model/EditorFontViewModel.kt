/*
 * Keeps two views of the fonts a repository reports for an editor screen: every available font
 * with its download state, and a list of options built only from downloaded fonts and their files.
 * Each public method launches work in the view model scope and publishes results through read-only
 * state flows. Font-list loading and per-font download updates share one snapshot list, so a
 * download started after a successful load changes the items that the Success state already holds.
 */
package com.linecorp.caldanor.font.model

import ai.FontFileManager
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bi.FontOption
import ci.FontRepository
import com.linecorp.caldanor.model.Font
import di.DownloadState
import di.FontItem
import di.FontListState
import java.util.concurrent.CancellationException
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class EditorFontViewModel(
    private val fontRepository: FontRepository,
    private val fontFileManager: FontFileManager,
) : ViewModel() {
    /**
     * Starts empty and stays empty until loadFontOption succeeds.
     */
    private val mutableFontOptions = MutableStateFlow<ImmutableList<FontOption>>(persistentListOf())
    val fontOptions: StateFlow<ImmutableList<FontOption>> = mutableFontOptions.asStateFlow()

    /**
     * Starts in Loading, so observers never see an empty Success before the first load finishes.
     */
    private val mutableFontList = MutableStateFlow<FontListState>(FontListState.Loading)
    val fontList: StateFlow<FontListState> = mutableFontList.asStateFlow()

    /**
     * This list is passed as-is to FontListState.Success, so replacing an entry here is seen
     * through the state already emitted, without a new value in the flow.
     */
    private val fontItems = mutableStateListOf<FontItem>()

    private var loadFontListJob: Job? = null

    private fun updateFontItemDownloadState(
        font: Font,
        state: DownloadState,
    ) {
        // Fonts are matched by id, so a different Font object for the same font still finds its
        // row; a font absent from the list, for example after a reload cleared it, is ignored.
        val index = fontItems.indexOfFirst { item -> font.id == item.font.id }
        if (index < 0) return
        // The whole item is replaced with one built from the given font, so the row also takes any
        // changed fields of that object.
        fontItems[index] = FontItem(
            font = font,
            downloadState = state,
        )
    }

    fun downloadFont(font: Font) {
        viewModelScope.launch {
            // The row is marked Downloading before the repository call, so it changes as soon as
            // the coroutine runs.
            updateFontItemDownloadState(
                font = font,
                state = DownloadState.Downloading,
            )
            // Cancellation is rethrown; only ordinary exceptions become a failed result
            val result: Result<Unit> = try {
                fontRepository.download(font)
                Result.success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            result
                .onSuccess { updateFontItemDownloadState(font = font, state = DownloadState.Downloaded) }
                .onFailure { th ->
                    if (th is CancellationException) {
                        Timber.d("Cancel download font (id: ${font.id}, name: ${font.name}) .")
                        updateFontItemDownloadState(font = font, state = DownloadState.Cancelled)
                    } else {
                        Timber.e(th, "Couldn't download font ")
                        updateFontItemDownloadState(font = font, state = DownloadState.Failed(th))
                    }
                }
        }
    }

    fun loadAvailableFontList() {
        // An earlier load is cancelled, and Loading is set before the coroutine starts, so
        // observers see it at once.
        loadFontListJob?.cancel()
        mutableFontList.value = FontListState.Loading
        loadFontListJob = viewModelScope.launch {
            // Cleared before the fetch, so a reload starts from no rows and never appends to the
            // previous ones.
            fontItems.clear()
            val result: Result<List<Font>> = try {
                Result.success(fontRepository.getAvailableFonts())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            result
                .onFailure { throwable ->
                    Timber.e(throwable, "Error occurred while download font list.")
                }.onSuccess {
                    Timber.i("Completed download font list")
                }
            // A failure becomes Error with its throwable; on success each font becomes an item,
            // for example a font with downloaded true starts as Downloaded and one with false as
            // Cancelled.
            mutableFontList.value = when (val throwable = result.exceptionOrNull()) {
                null -> {
                    fontItems.addAll(
                        result.getOrThrow().map {
                            FontItem(
                                font = it,
                                downloadState = if (it.downloaded) {
                                    DownloadState.Downloaded
                                } else {
                                    DownloadState.Cancelled
                                },
                            )
                        },
                    )
                    FontListState.Success(
                        items = fontItems,
                    )
                }

                else -> FontListState.Error(throwable)
            }
        }
    }

    fun loadFontOption() {
        viewModelScope.launch {
            // The list is fetched again rather than read from fontItems, so options don't depend
            // on loadAvailableFontList having run.
            val fonts = try {
                fontRepository.getAvailableFonts()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Returning before the emit leaves the previous options unchanged when the fetch
                // fails.
                Timber.e(e, "Couldn't load font options")
                return@launch
            }
            mutableFontOptions.emit(
                fonts
                    .filter { it.downloaded }
                    .mapNotNull { font ->
                        return@mapNotNull try {
                            FontOption(
                                fontId = font.id,
                                name = font.name,
                                file = fontFileManager.getFontFile(id = font.id),
                            )
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            Timber.e(e, "Unable to create font option due to $e")
                            null
                        }
                    }.toImmutableList(),
            )
        }
    }
}
