/*
 * Keeps a list of downloadable fonts, each with a download state for the UI, and a sorted set of
 * font configs that is pushed to PESDK through pesdkFontUtil and exposed on fontConfigListFlow.
 * reloadCreatorsStudioFontList fills the download list from the repository. downloadFont and
 * removeFont change one entry's state and update its config in the set, in PESDK and in the flow
 * together. initPesdkFontSettings must run first, because it assigns the lateinit pesdkFontUtil
 * that the download and remove paths use. Running download jobs are tracked by font id so they can
 * be cancelled.
 */
package com.linecorp.caldanor.model.viewmodel

import kotlinx.coroutines.Dispatchers
import logging.Logger2 as Logger
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.CreatorsStudioFontConfig
import com.linecorp.caldanor.model.Font
import com.linecorp.caldanor.model.FontConfig
import com.linecorp.caldanor.model.PesdkFontConfig
import com.linecorp.caldanor.network.service.CaldaNorService
import java.util.TreeSet
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface
import font.FontStorage as FontFileManager
import font2.FontRepository
import fontdownload.DownloadFontItemUiState as DownloadFontUiState
import fontdownload.DownloadState as FontDownloadState
import fontdownload.FontListState as DownloadFontsUiState
import logging.CompositeLogger
import logging.LogTag

class FontViewModel(
    val caldaNorService: CaldaNorService,
    private val fontRepository: FontRepository,
    private val fontFileManager: FontFileManager,
) : ViewModel(), CoroutineScope {
    /**
     * Parent of the coroutines started with this class's own launch; onCleared cancels it, while
     * viewModelScope coroutines are cancelled by ViewModel itself.
     */
    private val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    private val _downloadFontsUiStateFlow =
        MutableStateFlow<DownloadFontsUiState>(DownloadFontsUiState.Loading)
    val downloadFontsUiStateFlow: StateFlow<DownloadFontsUiState> =
        _downloadFontsUiStateFlow.asStateFlow()

    private val _fontConfigListFlow = MutableStateFlow<List<FontConfig>?>(null)
    val fontConfigListFlow: StateFlow<List<FontConfig>?> = _fontConfigListFlow.asStateFlow()

    var isShowingDownloadFontsScreen = false

    /**
     * Success wraps this same list, so replacing an element in updateFontItemDownloadState reaches
     * observers without emitting a new state.
     */
    private val downloadFontUiStateList: SnapshotStateList<DownloadFontUiState> =
        mutableStateListOf()
    /**
     * Holds one job per font id, set when downloadFont launches and removed when that job ends by
     * success, failure or cancel; a second download of the same id overwrites the entry without
     * cancelling the earlier job.
     */
    private val fontDownloadingJobMap: MutableMap<Long, Job> = mutableMapOf()

    /**
     * Assigned inside the coroutine started by initPesdkFontSettings; reading it before then
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var pesdkFontUtil: PesdkFontUtil

    // Creators Studio fonts come first (newest first), then PESDK fonts ordered by id.
    private val fontConfigSet: TreeSet<FontConfig> = TreeSet(Comparator { o1, o2 ->
        when {
            // A newer updatedAt sorts first and ties fall to ascending id, e.g. updatedAt 200
            // precedes 100, and equal updatedAt with ids 3 and 5 gives 3 then 5; TreeSet treats 0
            // as the same element, so a config with equal updatedAt and id is not added twice.
            o1 is CreatorsStudioFontConfig && o2 is CreatorsStudioFontConfig ->
                o2.font.updatedAt.compareTo(o1.font.updatedAt).takeIf { it != 0 }
                    ?: o1.font.id.compareTo(o2.font.id)

            // In a mixed pair the Creators Studio config sorts before the PESDK one, whichever
            // side it is on.
            o1 is CreatorsStudioFontConfig ->
                -1

            o2 is CreatorsStudioFontConfig ->
                1

            else ->
                o1.pesdkFontConfigContainer.fontItem.id.compareTo(o2.pesdkFontConfigContainer.fontItem.id)
        }
    })

    /**
     * coroutineScope returns only after its async child finishes, so the returned Deferred is
     * already complete; the repository read and path lookups run on Dispatchers.IO.
     */
    private suspend fun loadCreatorsStudioFontConfigsAsync(): Deferred<List<CreatorsStudioFontConfig>> =
        coroutineScope {
            async(Dispatchers.IO) {
                fontRepository.getDownloadedFonts().map {
                    val fontPath = fontFileManager.getFontPath(it.id)
                    CreatorsStudioFontConfig(it, fontPath)
                }
            }
        }

    private fun removeFontInPeSdk(removedFont: Font) {
        // Matches by isSameItem rather than by id; if no Creators Studio config matches, neither
        // PESDK nor the flow is touched.
        val removedFontConfig = fontConfigSet.find {
            it is CreatorsStudioFontConfig && it.font.isSameItem(removedFont)
        } as? CreatorsStudioFontConfig ?: return

        fontConfigSet.remove(removedFontConfig)
        pesdkFontUtil.removeCreatorsStudioFontAssetFromPesdk(removedFontConfig)
        // The full sorted list is resent to PESDK and the flow after each change so both match
        // fontConfigSet.
        pesdkFontUtil.updatePesdkFontItemConfigs(fontConfigSet.toList())
        _fontConfigListFlow.value = fontConfigSet.toList()
    }

    private fun updateFontItemDownloadState(font: Font, downloadState: FontDownloadState) {
        val index = downloadFontUiStateList.indexOfFirst { it.font.id == font.id }
        // A font not in the list, e.g. when called before reloadCreatorsStudioFontList has filled
        // it, is logged to both loggers and nothing changes.
        if (index < 0) {
            Logger.warn("Can't find the font ${font.id} in the list.")
            CompositeLogger.error(
                logTag = LogTag.FONT_OPERATION_ERROR,
                message = "Can't find the font ${font.id} in the font download list.",
            )
            return
        }
        // Replaces by index instead of mutating the item, so the SnapshotStateList records a
        // change and Compose redraws that entry.
        downloadFontUiStateList[index] = DownloadFontUiState(font, downloadState)
    }

    private fun updateFontToPeSdk(downloadedFont: Font) {
        val downloadedFontConfig = CreatorsStudioFontConfig(
            font = downloadedFont,
            fontFilePath = fontFileManager.getFontPath(downloadedFont.id),
        )

        // If the comparator finds an equal entry, add keeps the old one, but the PESDK asset add
        // below still runs.
        fontConfigSet.add(downloadedFontConfig)
        pesdkFontUtil.addCreatorsStudioFontAssetToPesdk(downloadedFontConfig)
        pesdkFontUtil.updatePesdkFontItemConfigs(fontConfigSet.toList())
        _fontConfigListFlow.value = fontConfigSet.toList()
    }

    /**
     * Returns null when no job is stored for the id; otherwise the cancel shows up in
     * downloadFont's runCatching as a CancellationException.
     */
    fun cancelFontDownload(fontId: Long)= fontDownloadingJobMap[fontId]?.cancel()

    fun downloadFont(font: Font) {
        fontDownloadingJobMap[font.id] = viewModelScope.launch {
            updateFontItemDownloadState(font, FontDownloadState.Downloading)

            var targetFont = font
            // runCatching also catches CancellationException, so a cancel is handled as a result
            // here instead of ending the coroutine.
            runCatching {
                fontRepository.downloadFont(font)
            }.onFailure { throwable ->
                when (throwable) {
                    is CancellationException -> {
                        Logger.debug("Cancel download font (id: ${font.id}, name: ${font.name}) .")
                        updateFontItemDownloadState(targetFont, FontDownloadState.Idle)
                        fontDownloadingJobMap.remove(targetFont.id)
                    }
                    else -> {
                        Logger.error(throwable, "Couldn't download font ")
                        updateFontItemDownloadState(targetFont, FontDownloadState.Error(throwable))
                        fontDownloadingJobMap.remove(targetFont.id)
                    }
                }
                // Leaves the whole launch block, so Completed below is set only after a successful
                // download.
                return@launch
            }.onSuccess {
                // Re-reads the repository for the downloaded record; if getFonts fails or has no
                // font with this id, first throws and the passed-in font is used.
                targetFont = runCatching {
                    fontRepository.getFonts().first { it.id == font.id }
                }.getOrDefault(font)
                updateFontToPeSdk(targetFont)
            }

            updateFontItemDownloadState(targetFont, FontDownloadState.Completed)
            fontDownloadingJobMap.remove(targetFont.id)
        }
    }

    /**
     * Cancelling job stops coroutines started with this class's own launch, such as the one in
     * initPesdkFontSettings.
     */
    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    fun reloadCreatorsStudioFontList() {
        // Set before launch so observers see Loading at once; the list is cleared inside the
        // coroutine and stays empty if the fetch fails.
        _downloadFontsUiStateFlow.value = DownloadFontsUiState.Loading
        viewModelScope.launch {
            downloadFontUiStateList.clear()

            // Example: fonts a (downloaded) and b (not) give items a Completed and b Idle, then
            // Success wrapping the shared list.
            _downloadFontsUiStateFlow.value = runCatching {
                fontRepository.getFonts()
            }.onFailure {
                Logger.error(it, "Error occurred while download font list.")
            }.onSuccess {
                Logger.info("Completed download font list")
            }.fold(
                onSuccess = {
                    downloadFontUiStateList.addAll(
                        it.map { font ->
                            DownloadFontUiState(
                                font = font,
                                downloadState = if (font.downloaded) {
                                    FontDownloadState.Completed
                                } else {
                                    FontDownloadState.Idle
                                },
                            )
                        }
                    )
                    DownloadFontsUiState.Success(downloadFontUiStateList)
                },
                onFailure = {
                    DownloadFontsUiState.Error(it)
                },
            )
        }
    }

    fun removeFont(font: Font) {
        viewModelScope.launch {
            // Only a successful updateFont removes the config and resets the item to Idle; a
            // failure is just logged.
            runCatching {
                fontRepository.updateFont(font)
            }.onFailure {
                Logger.error(it, "Failed to update ${font.id} in database.")
            }.onSuccess {
                // Same fallback as in downloadFont: the passed-in font is used if the re-read
                // fails or finds no match.
                val deletedFont = runCatching {
                    fontRepository.getFonts().first { it.id == font.id }
                }.getOrDefault(font)
                removeFontInPeSdk(deletedFont)
                updateFontItemDownloadState(deletedFont, FontDownloadState.Idle)
            }
        }
    }

    private fun initPesdkFontSettings(
        creatorsStudioFontConfigs: List<CreatorsStudioFontConfig>,
        pesdkFontConfigs: List<PesdkFontConfig>,
    ) {
        // Rebuilds the set from scratch; the comparator puts Creators Studio configs first
        // regardless of add order.
        fontConfigSet.apply {
            clear()
            addAll(creatorsStudioFontConfigs)
            addAll(pesdkFontConfigs)
        }

        // Clears earlier Creators Studio assets before adding the loaded ones one by one, then
        // sends the merged sorted list to PESDK and the flow.
        pesdkFontUtil.removeAllCreatorsStudioFontAssetsFromPesdk()
        creatorsStudioFontConfigs.forEach(pesdkFontUtil::addCreatorsStudioFontAssetToPesdk)

        pesdkFontUtil.updatePesdkFontItemConfigs(fontConfigSet.toList())
        _fontConfigListFlow.value = fontConfigSet.toList()
    }

    fun initPesdkFontSettings(settingsHolder: SettingsHolderInterface) {
        // Runs in this class's own scope on Dispatchers.IO rather than viewModelScope, so
        // job.cancel in onCleared stops it.
        launch(Dispatchers.IO) {
            // Must be assigned before getPesdkFontConfigs below, which reads through it.
            pesdkFontUtil = PesdkFontUtil(settingsHolder)

            val creatorsStudioFontConfigs = loadCreatorsStudioFontConfigsAsync().await()
            val pesdkFontConfigs = pesdkFontUtil.getPesdkFontConfigs()

            initPesdkFontSettings(
                creatorsStudioFontConfigs = creatorsStudioFontConfigs,
                pesdkFontConfigs = pesdkFontConfigs,
            )
        }
    }
}
