/*
 * Builds the editor's sticker picker state. loadEditorStickers cancels any earlier load, emits
 * Loading, then gathers deco stickers by category, optionally the group's own images, and recent
 * usages, and finally emits Main with the combined map. Deco and user view data are indexed by id
 * as they are built, so the recent lookup runs only after both are done. Usages whose sticker id
 * is found in neither source are dropped.
 */
package com.linecorp.caldanor.decosticker.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.LanviLio
import editor.EditorStickerCategory
import editor.EditorStickerViewData
import image.ImageRepository
import io.realm.Sort
import java.util.concurrent.CancellationException
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import usage.CustomStickerUsageRepository
import usecase.GetDecoStickerUseCase

class EditorStickerViewModel(
    private val getDecoStickerUseCase: GetDecoStickerUseCase,
    private val customStickerUsageRepository: CustomStickerUsageRepository,
    private val imageRepository: ImageRepository
) : ViewModel() {

    companion object {

        /**
         * Cap on usage records requested; the recent list can end up shorter once unmatched ids
         * are dropped.
         */
        private const val MAX_RECENT_STICKERS = 100

        // Sort key for the user's sticker images
        private const val PROPERTY_CREATED_AT = "createdAt"
    }

    sealed class UiState {

        object Loading : UiState()

        data class Main(
            val editorStickerMap: ImmutableMap<EditorStickerCategory, ImmutableList<EditorStickerViewData>>
        ) : UiState()
    }

    /**
     * Starts in Loading and returns to it at the start of every load.
     */
    private val mutableUiState = MutableStateFlow<UiState>(UiState.Loading)
    val uiState: StateFlow<UiState> = mutableUiState.asStateFlow()

    /**
     * Holds the running load so the next call can cancel it.
     */
    private var loadJob: Job? = null

    private suspend fun createCaldaNorViewData(
        lanviLio: LanviLio
    ): ImmutableList<EditorStickerViewData.CaldaNor> {
        // Failing to load the user's images gives an empty list instead of failing the whole load.
        // Cancellation is rethrown so a replaced load stops rather than being logged as an error.
        val config = try {
            imageRepository.getImages(lanviLio.id, PROPERTY_CREATED_AT, Sort.DESCENDING)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.error(e, "Failed to load user sticker configs")
            // An empty list here means the User category is left out of the map.
            return persistentListOf()
        }

        return config.map { EditorStickerViewData.CaldaNor(it) }.toImmutableList()
    }

    private suspend fun getRecentStickers(
        lanviLio: LanviLio,
        currentStickerViewDataMap: Map<String, EditorStickerViewData>
    ): ImmutableList<EditorStickerViewData> {
        return customStickerUsageRepository.getUsages(
            lanviLio.id,
            MAX_RECENT_STICKERS.toLong()
        ).mapNotNull {
            // Each match is wrapped as Recent around the existing view data, and ids with no match
            // are skipped.
            currentStickerViewDataMap[it.stickerId]?.let(EditorStickerViewData::Recent)
        }.toImmutableList()
    }

    /**
     * @param lanviLio The group to be shown when this refresh is completed.
     */
    fun loadEditorStickers(lanviLio: LanviLio, includeUserStickers: Boolean) {
        // Cancelling first keeps an older, slower load from emitting over the state of a newer
        // one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            mutableUiState.emit(UiState.Loading)

            val stickerIdToViewDataMap = mutableMapOf<String, EditorStickerViewData>()

            val decoStickers = getDecoStickerUseCase.invoke()
                .map { (category, stickers) ->
                    EditorStickerCategory.Deco(category) to stickers.map {
                        // Records each sticker by id. User stickers are added later and overwrite
                        // any deco entry with the same id.
                        EditorStickerViewData.Deco(it).also { viewData ->
                            stickerIdToViewDataMap[viewData.id] = viewData
                        }
                    }.toImmutableList()
                }
                .toMap()

            val userStickers = if (includeUserStickers) {
                createCaldaNorViewData(lanviLio).apply {
                    forEach { viewData ->
                        stickerIdToViewDataMap[viewData.id] = viewData
                    }
                }
            } else {
                persistentListOf()
            }

            val recentStickers = getRecentStickers(lanviLio, stickerIdToViewDataMap)

            // mutableMapOf keeps insertion order: User when non-empty, then Recent even if empty,
            // then the deco categories in the order the use case returned them.
            val stickers = mutableMapOf<EditorStickerCategory, ImmutableList<EditorStickerViewData>>()
                .apply {
                    if (userStickers.isNotEmpty()) {
                        put(EditorStickerCategory.User, userStickers)
                    }
                    put(EditorStickerCategory.Recent, recentStickers)
                    putAll(decoStickers)
                }

            // Throws if the job was cancelled after its last suspension, so a cancelled load never
            // emits Main.
            ensureActive()
            mutableUiState.emit(
                UiState.Main(
                    editorStickerMap = stickers.toImmutableMap()
                )
            )
        }
    }

}
