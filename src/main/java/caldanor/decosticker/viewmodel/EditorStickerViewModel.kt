/*
 * Builds the sticker editor's UI state from four flows: downloaded deco stickers grouped by
 * category, user stickers, recently used stickers and a loading flag. combine merges these flows
 * into one StateFlow. loadEditorStickers fills them in a fixed order: deco stickers first, then
 * user stickers if requested, then recent stickers. Recent stickers are resolved by id against the
 * deco and user lists already held, so they depend on those loads having emitted first.
 * recordStickerUsage stores a usage and rebuilds the recent list the same way. The loading flag is
 * set at the start of a load and reset when that load's job completes.
 */
package caldanor.decosticker.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.campaign.StickerImageRepository
import app.sticker.usecase.DecoStickerSource
import app.caldanor.repository.CustomStickerUsageRepository
import com.linecorp.caldanor.model.LanviLio
import io.realm.Sort
import java.util.concurrent.CancellationException
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import logging.Logger2
import caldanor.decosticker.model.EditorStickerCategory
import caldanor.decosticker.model.EditorStickerViewData

/**
 * Holds the sticker lists shown in the sticker editor: recent, user and downloaded deco stickers.
 */
class EditorStickerViewModel(
    private val getDecoStickerUseCase: DecoStickerSource,
    private val customStickerUsageRepository: CustomStickerUsageRepository,
    private val imageRepository: StickerImageRepository
) : ViewModel() {

    companion object

    /**
     * Keyed by deco category; loadDownloadStickers drops categories with no stickers, so no list
     * stored here is empty.
     */
    private val downloadStickers = MutableStateFlow<PersistentMap<EditorStickerCategory.Deco, PersistentList<EditorStickerViewData>>>(persistentMapOf())
    private val userStickers = MutableStateFlow<PersistentList<EditorStickerViewData>>(persistentListOf())
    private val recentStickers = MutableStateFlow<PersistentList<EditorStickerViewData>>(persistentListOf())
    /**
     * While true, combineUiState returns Loading whatever the other lists hold.
     */
    private val loading = MutableStateFlow<Boolean>(false)

    /**
     * Starts as Loading until the first combined value arrives; WhileSubscribed with no timeout
     * stops collecting the sources when the last subscriber leaves.
     */
    val uiState: StateFlow<UiState> = combine(
        downloadStickers,
        userStickers,
        recentStickers,
        loading
    ) { downloadStickerMap, caldaNorList, recentStickerList, loading ->
        combineUiState(downloadStickerMap, caldaNorList, recentStickerList, loading)
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        UiState.Loading
    )

    /**
     * Represents the UI state of the editor.
     */
    sealed class UiState {
        /**
         * Loading state. Represents the editor sticker content is not yet available.
         */
        object Loading : UiState()

        /**
         * No stickers found. The sticker map is empty.
         */
        object Empty: UiState()

        /**
         * Main editor sticker content.
         */
        class Main(val editorStickerMap: PersistentMap<EditorStickerCategory, PersistentList<EditorStickerViewData>>): UiState() {
            /**
             * Checks only the Recent key; user stickers do not count here.
             */
            private fun hasOwnStickers() = editorStickerMap[EditorStickerCategory.Recent]?.isNotEmpty() == true

            /**
             * Returns default sticker category to select when the editor sticker is shown.
             */
            fun getSelectedCategory(): EditorStickerCategory {
                // Preference is Recent if non-empty, else the first Deco key in map order, else
                // the first User key, else Recent as a fallback. Example: a map holding User and
                // Deco(a) but no Recent selects Deco(a).
                return when {
                    hasOwnStickers() -> EditorStickerCategory.Recent
                    editorStickerMap.keys.any { it is EditorStickerCategory.Deco } -> editorStickerMap.keys.first { it is EditorStickerCategory.Deco }
                    editorStickerMap.keys.any { it is EditorStickerCategory.User } -> editorStickerMap.keys.first { it is EditorStickerCategory.User }
                    else -> EditorStickerCategory.Recent
                }
            }

            /**
             * Equality by map contents lets the StateFlow skip re-emitting a Main equal to the
             * current one.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Main) return false
                if (editorStickerMap != other.editorStickerMap) return false
                return true
            }

            override fun hashCode(): Int {
                return editorStickerMap.hashCode()
            }

            override fun toString(): String {
                return "Main(editorStickerMap=$editorStickerMap)"
            }
        }
    }

    /**
     * Adds the sticker to the recent stickers list.
     *
     * @param sticker the recently used sticker.
     */
    fun recordStickerUsage(sticker: EditorStickerViewData, lanviLio: LanviLio?) {
        viewModelScope.launch {
            try {
                // A Recent wrapper is unwrapped so usage is stored against the underlying User or
                // Deco sticker; the Recent branch is reached only when a Recent wraps another
                // Recent.
                when (val targetSticker = if (sticker is EditorStickerViewData.Recent) sticker.sticker else sticker) {
                    is EditorStickerViewData.User -> {
                        // User stickers record both the sticker id and its image id.
                        customStickerUsageRepository.createOrUpdateLcsStickerUsage(targetSticker.id, targetSticker.image.id)
                    }

                    is EditorStickerViewData.Deco -> {
                        customStickerUsageRepository.createOrUpdateDecoStickerUsage(targetSticker.id)
                    }

                    is EditorStickerViewData.Recent -> {}
                }
                // Without lanviLio the usage is stored but the recent list is not refreshed.
                lanviLio?.let {
                    val currentStickerViewDataMap = createStickerViewDataMap()
                    loadRecentStickers(it, currentStickerViewDataMap)
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (e: Exception) {
                Logger2.error(e, "Failed to record sticker usage of $sticker, id: ${sticker.id}")
            }
        }
    }

    /**
     * With the defaults, deco stickers load with a null sticker type, and user and recent stickers
     * are skipped.
     */
    fun loadEditorStickers(lanviLio: LanviLio? = null, loadUserStickers: Boolean = false) {
        viewModelScope.launch {
            // Set before any loading so observers see Loading for the whole load.
            loading.emit(true)
            loadDownloadStickers(lanviLio)
            // User stickers reload only when the flag is set and lanviLio is given; otherwise the
            // previous userStickers value stays and is still used for recent lookups.
            if (loadUserStickers) {
                lanviLio?.let {
                    loadUserStickers(it)
                }
            }
            lanviLio?.let {
                // Built after the deco and user lists have emitted, so recent ids resolve against
                // the fresh values.
                val currentStickerViewDataMap = createStickerViewDataMap()
                loadRecentStickers(it, currentStickerViewDataMap)
            }
        }.invokeOnCompletion(::clearLoadingOnError)
    }

    private fun combineUiState(
        downloadStickerMap: Map<EditorStickerCategory.Deco, PersistentList<EditorStickerViewData>>,
        caldaNorList: PersistentList<EditorStickerViewData>,
        recentStickerList: PersistentList<EditorStickerViewData>,
        loading: Boolean
    ): UiState {
        if (loading) {
            return UiState.Loading
        }

        // Keys go in as Recent, then User, then the deco categories.
        val stickerMap = mutableMapOf<EditorStickerCategory, PersistentList<EditorStickerViewData>>()

        if (recentStickerList.isNotEmpty()) {
            stickerMap[EditorStickerCategory.Recent] = recentStickerList
        }

        if (caldaNorList.isNotEmpty()) {
            stickerMap[EditorStickerCategory.User] = caldaNorList
        }

        // Deco keys are a separate subtype from Recent and User, so putAll does not overwrite
        // those entries.
        stickerMap.putAll(downloadStickerMap)

        return when {
            // Empty only when the recent, user and deco sources are all empty.
            stickerMap.isEmpty() -> UiState.Empty
            else -> UiState.Main(stickerMap.toPersistentMap())
        }
    }

    private fun createStickerViewDataMap() : Map<String, EditorStickerViewData> {
        // associateBy keeps the last entry for a duplicate id, so a user sticker replaces a deco
        // sticker with the same id.
        val allStickers = downloadStickers.value.values.flatten() + userStickers.value
        return allStickers.associateBy(EditorStickerViewData::id)
    }

    private suspend fun loadDownloadStickers(lanviLio: LanviLio?) {
        val downloadStickers = getDecoStickerUseCase.getDecoStickersByCategory(
            lanviLio?.stickerType
        )

        // Each category becomes a Deco key with its stickers wrapped as Deco view data.
        this.downloadStickers.emit(downloadStickers.map { (category, stickers) ->
            EditorStickerCategory.Deco(category) to stickers.map(EditorStickerViewData::Deco).toPersistentList()
        }.filter {
            // Drops categories with no stickers, so Main never holds an empty deco list.
            it.second.isNotEmpty()
        }.toMap().toPersistentMap())
    }

    /**
     * Newest first, sorted by createdAt descending; any Throwable is logged and yields an empty
     * list instead of failing the load.
     */
    private suspend fun createCaldaNorViewData(lanviLio: LanviLio): PersistentList<EditorStickerViewData.User> {
        return try {
            imageRepository.suspendGetAllStickerImages(
                lanviLio.id,
                "createdAt",
                Sort.DESCENDING)
                .map(EditorStickerViewData::User)
                .toPersistentList()
        } catch (error: Throwable) {
            Logger2.error(error, "Failed to load user sticker configs")
            return persistentListOf()
        }
    }

    private suspend fun loadUserStickers(lanviLio: LanviLio) {
        userStickers.emit(
            createCaldaNorViewData(lanviLio)
        )
    }

    /**
     * Reads up to 100 usages and keeps them in the repository's order. Usages whose id is missing
     * from the map are dropped. Example: 3 usages, one for a sticker no longer loaded, yield 2
     * Recent entries.
     */
    private suspend fun loadRecentStickers(lanviLio: LanviLio, currentStickerViewDataMap: Map<String, EditorStickerViewData>) {
        recentStickers.emit(
            customStickerUsageRepository.getStickerUsages(lanviLio.id, 100)
                .mapNotNull {
                    currentStickerViewDataMap[it.stickerId]?.let(EditorStickerViewData::Recent)
                }.toPersistentList()
        )
    }

    /**
     * Assigned directly through value because this callback is not a suspend context.
     */
    private fun clearLoadingOnError(error: Throwable?) {
        loading.value = false
    }
}
