/*
 * Builds the sticker panel for the photo editor SDK state. It loads static deco stickers grouped
 * by category and the group's LCS sticker images, and wraps each as a config. Each config is
 * registered with StickerUtil and stored in a map keyed by sticker id, and a recent-usage list is
 * resolved through that map. initPesdkStickerSettings must run first: it creates pesdkStickerUtil
 * and fills the map that createOrUpdateCustomStickerUsage reads. The UI watches uiStateFlow move
 * from Loading to Ready with a category to open, and effectFlow for in-place refreshes after
 * thumbnails arrive or a usage is recorded.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import android.net.Uri
import com.linecorp.caldanor.model.DecoSticker
import com.linecorp.caldanor.model.DecoStickerCategory
import com.linecorp.caldanor.model.LocalStickerCategory
import com.linecorp.caldanor.model.RemoteImageSource
import com.linecorp.caldanor.model.StickerConfig
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import editor.StickerUtil
import app.campaign.StickerImageRepository as ImageRepository
import io.realm.Sort
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger2 as Log
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import resources.LocalImages
import stamp.StampFileManager
import app.caldanor.repository.CustomStickerUsageRepository
import app.sticker.usecase.DecoStickerSource as GetDecoStickerUseCase
import java.io.File
import kotlin.coroutines.cancellation.CancellationException

/**
 * stateHandler and lanviLio are supplied per instance through provideFactory; the other
 * dependencies are injected.
 */
class StickerToolPanelViewModel @AssistedInject constructor(
    @Assisted private val stateHandler: StateHandler,
    @Assisted private val lanviLio: LanviLio,
    private val getDecoStickerUseCase: GetDecoStickerUseCase,
    private val imageRepository: ImageRepository,
    private val customStickerUsageRepository: CustomStickerUsageRepository,
    private val stampFileManager: StampFileManager,
) : ViewModel() {
    companion object {
        /**
         * Serves both as the limit passed to the usage query and as the longest the in-memory
         * recent list may grow.
         */
        const val RECENT_STICKER_LIST_MAX_SIZE = 100L

        fun provideFactory(
            assistedFactory: StickerToolPanelViewModelAssistedFactory,
            stateHandler: StateHandler,
            lanviLio: LanviLio
        ): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // Ignores modelClass and always returns the assisted-created instance cast to T,
                // so this factory must only be asked for StickerToolPanelViewModel.
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return assistedFactory.create(stateHandler, lanviLio) as T
                }
            }
    }

    sealed class UiState {
        object Loading : UiState()
        /**
         * Carries the category the panel should show selected when it first opens.
         */
        class Ready(val initialSelectedCategory: StickerCategoryItem) : UiState()
    }

    sealed class Effect {
        /**
         * Holds the id of the LCS sticker whose thumbnail image source was just replaced.
         */
        class UpdateLcsStickerList(val updatedStickerId: String) : Effect()
        object UpdateRecentStickerList : Effect()
    }

    /**
     * Assigned at the start of the init coroutine; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pesdkStickerUtil: StickerUtil

    private val decoStickerCategoryIds = mutableListOf<String>()
    /**
     * Holds only deco and LCS configs, never recent ones; if two configs share a stickerId, the
     * one registered later (LCS after deco) wins.
     */
    private val stickerConfigsMap = HashMap<String, StickerConfig>()
    /**
     * Kept most-recent first, with no duplicate sticker ids and at most
     * RECENT_STICKER_LIST_MAX_SIZE entries.
     */
    private val recentStickerConfigs = mutableListOf<StickerConfig.RecentStickerConfig>()

    private val _uiStateFlow: MutableStateFlow<UiState> = MutableStateFlow(UiState.Loading)
    val uiStateFlow: StateFlow<UiState> = _uiStateFlow.asStateFlow()

    /**
     * Has no replay and no buffer, so an effect emitted while nothing is collecting is lost.
     */
    private val _effectFlow = MutableSharedFlow<Effect>()
    val effectFlow: SharedFlow<Effect> = _effectFlow.asSharedFlow()

    fun initPesdkStickerSettings() {
        viewModelScope.launch {
            // Reset so that a repeated init shows loading again until the new categories are
            // ready.
            _uiStateFlow.value = UiState.Loading

            // A fresh StickerUtil each time, so configs from an earlier init are not carried into
            // it.
            pesdkStickerUtil = StickerUtil(stateHandler)

            val decoStickerListMap = getDecoStickerUseCase.getDecoStickersByCategory(StickerType.STATIC)
            decoStickerCategoryIds.clear()
            decoStickerCategoryIds.addAll(decoStickerListMap.keys.map { it.id.toString() })
            val decoStickerConfigs = createDecoStickerConfigs(decoStickerListMap)
            val lcsStickerConfigs = createLcsStickerConfigs()

            // Cleared before refilling so ids from a previous load cannot resolve to stale
            // configs.
            stickerConfigsMap.clear()
            (decoStickerConfigs + lcsStickerConfigs).forEach {
                pesdkStickerUtil.addStickerConfig(it)
                stickerConfigsMap[it.stickerId] = it
            }

            // Must run after the map is filled, because recent usages are resolved through it.
            recentStickerConfigs.clear()
            recentStickerConfigs.addAll(createRecentStickerConfigs())

            val stickerCategoryItems = createStickerCategoryItems(
                decoStickerCategories = decoStickerListMap.keys.toList(),
                decoStickers = decoStickerConfigs,
                lcsStickers = lcsStickerConfigs,
                recentStickers = recentStickerConfigs,
            )

            // Categories are handed to the SDK before Ready is published, so the panel opens on
            // items that already exist.
            pesdkStickerUtil.setStickerCategoryItems(stickerCategoryItems)

            notifyStickerToolPanelIsReady(stickerCategoryItems)
            // Runs after Ready, so the panel appears with the current image sources and each LCS
            // thumbnail is swapped in later through an effect.
            updateLcsStickerThumbnailImages()
        }
    }

    /**
     * One config per sticker, tagged with the category id as a string; the result follows the
     * map's iteration order.
     */
    private fun createDecoStickerConfigs(decoStickerListMap: Map<DecoStickerCategory, List<DecoSticker>>): List<StickerConfig.DownloadableDecoStickerConfig> =
        decoStickerListMap.flatMap { (category, stickers) ->
            stickers.map { sticker ->
                StickerConfig.DownloadableDecoStickerConfig(
                    category.id.toString(),
                    sticker,
                )
            }
        }

    /**
     * A failed load is logged and treated as an empty list, so the panel still builds from deco
     * stickers alone. Results come newest first by createdAt.
     */
    private suspend fun createLcsStickerConfigs(): List<StickerConfig.LcsStickerConfig> =
        runCatching {
            imageRepository.suspendGetAllStickerImages(
                groupId = lanviLio.id,
                sortFieldName = "createdAt",
                sortOrder = Sort.DESCENDING,
            )
        }.onFailure { exception ->
            Log.error(exception, "Failed to load LCS sticker configs")
        }.getOrDefault(emptyList()).map { stickerImage ->
            StickerConfig.LcsStickerConfig(stickerImage)
        }

    /**
     * Usages whose sticker id is not in stickerConfigsMap are dropped, so the result can be
     * shorter than the limit; order follows the repository.
     */
    private suspend fun createRecentStickerConfigs(): List<StickerConfig.RecentStickerConfig> =
        customStickerUsageRepository.getStickerUsages(lanviLio.id, RECENT_STICKER_LIST_MAX_SIZE).mapNotNull { customStickerUsage ->
            return@mapNotNull stickerConfigsMap[customStickerUsage.stickerId]?.let { stickerConfig ->
                StickerConfig.RecentStickerConfig(stickerConfig)
            }
        }

    /**
     * Example: deco categories A with two stickers and B with none give [RECENT, LCS, A]; with no
     * deco stickers, the result is just [LCS] and no recent category is built. Either way, the
     * list is never empty.
     */
    private fun createStickerCategoryItems(
        decoStickerCategories: List<DecoStickerCategory>,
        decoStickers: List<StickerConfig.DownloadableDecoStickerConfig>,
        lcsStickers: List<StickerConfig.LcsStickerConfig>,
        recentStickers: List<StickerConfig.RecentStickerConfig>,
    ): List<StickerCategoryItem> {
        return when {
            // デコスタンプがない場合、LCSスタンプのみを表示する
            decoStickers.isEmpty() -> {
                listOf(
                    StickerCategoryItem(
                        LocalStickerCategory.LCS_STICKER.categoryId,
                        LocalStickerCategory.LCS_STICKER.categoryId,
                        ImageSource.create(LocalImages.LCS),
                        lcsStickers.map { stickerConfig -> stickerConfig.pesdkStickerConfigContainer.imageStickerItem },
                    )
                )
            }

            // デコスタンプがある場合、デコスタンプ、LCSスタンプを表示する
            else -> {
                buildList {
                    add(
                        StickerCategoryItem(
                            LocalStickerCategory.RECENT_STICKER.categoryId,
                            LocalStickerCategory.RECENT_STICKER.categoryId,
                            ImageSource.create(LocalImages.RECENT),
                            recentStickers.map { stickerConfig -> stickerConfig.pesdkStickerConfigContainer.imageStickerItem },
                        )
                    )

                    add(
                        StickerCategoryItem(
                            LocalStickerCategory.LCS_STICKER.categoryId,
                            LocalStickerCategory.LCS_STICKER.categoryId,
                            ImageSource.create(LocalImages.LCS),
                            lcsStickers.map { stickerConfig -> stickerConfig.pesdkStickerConfigContainer.imageStickerItem },
                        )
                    )
                    // Keys match because createDecoStickerConfigs tags each config with
                    // category.id.toString().
                    val decoStickersByCategoryId = decoStickers.groupBy { it.categoryId }
                    decoStickerCategories.forEach { category ->
                        val categoryId = category.id.toString()
                        // Categories with no stickers get no item, and category order comes from
                        // decoStickerCategories.
                        decoStickersByCategoryId[categoryId]?.let { stickers ->
                            add(
                                StickerCategoryItem(
                                    categoryId,
                                    categoryId,
                                    RemoteImageSource(Uri.parse(category.iconUrl)),
                                    stickers.map { stickerConfig -> stickerConfig.pesdkStickerConfigContainer.imageStickerItem },
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    private fun notifyStickerToolPanelIsReady(stickerCategoryItems: List<StickerCategoryItem>) {
        // Worked cases: for [RECENT, LCS, A], LCS is at 1, so index 2 (A) is chosen; for [LCS]
        // alone, min(1, 0) gives 0; if no item matches, -1 + 1 gives 0, the first item.
        val initialSelectedCategoryIndex = stickerCategoryItems.indexOfFirst { category ->
            category.n() == LocalStickerCategory.LCS_STICKER.categoryId
        }
        // Select the category following the LCS category, if there is one
        val selectedCategoryIndex = minOf(initialSelectedCategoryIndex + 1, stickerCategoryItems.lastIndex)

        _uiStateFlow.value = UiState.Ready(stickerCategoryItems[selectedCategoryIndex])
    }

    private fun updateLcsStickerThumbnailImages() {
        // initialize and refresh are called before any path lookup below.
        stampFileManager.initialize()
        stampFileManager.refresh()
        stickerConfigsMap.values.filterIsInstance<StickerConfig.LcsStickerConfig>().forEach {
            // Each LCS sticker gets its own coroutine. Stickers with no local file are skipped and
            // keep their existing image source.
            viewModelScope.launch {
                val imagePath = stampFileManager.getLocalFilePath(it.lcsStickerImage.imageUrl) ?: return@launch
                val newImageSource = ImageSource.create(Uri.fromFile(File(imagePath)))
                // The SDK item is changed in place, so the emitted effect is what tells the UI to
                // redraw that sticker.
                it.pesdkStickerConfigContainer.imageStickerItem.imageSource = newImageSource
                _effectFlow.emit(Effect.UpdateLcsStickerList(it.stickerId))
            }
        }
    }

    fun createOrUpdateCustomStickerUsage(stickerId: String) {
        viewModelScope.launch {
            // An unknown id is ignored without logging. Recent configs are never keys in the map,
            // so that branch records nothing.
            val targetStickerConfig = stickerConfigsMap[stickerId] ?: return@launch
            val result = try {
                when (targetStickerConfig) {
                    is StickerConfig.DownloadableDecoStickerConfig ->
                        customStickerUsageRepository.createOrUpdateDecoStickerUsage(targetStickerConfig.stickerId)

                    is StickerConfig.LcsStickerConfig ->
                        customStickerUsageRepository.createOrUpdateLcsStickerUsage(
                            targetStickerConfig.stickerId,
                            targetStickerConfig.lcsStickerImage.id,
                        )

                    is StickerConfig.RecentStickerConfig -> Unit
                }
                Result.success(Unit)
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                Result.failure(exception)
            }
            // The recent list is reordered only when saving the usage succeeded.
            result.onSuccess {
                updateRecentStickerListOrder(targetStickerConfig)
            }.onFailure { exception ->
                Log.error(exception, "Error during updating sticker usage.")
            }
        }
    }

    /**
     * Moves the sticker to the front. Example: [X, Y, Z] used with Y gives [Y, X, Z]. A new id on
     * a full list of 100 makes 101, and the last entry is dropped.
     */
    private suspend fun updateRecentStickerListOrder(targetStickerConfig: StickerConfig) {
        recentStickerConfigs.removeAll {
            it.stickerId == targetStickerConfig.stickerId
        }
        recentStickerConfigs.add(
            index = 0,
            StickerConfig.RecentStickerConfig(targetStickerConfig),
        )

        // Removing duplicates first means the list grows by at most one per call, so a single
        // removeLast restores the cap.
        if (recentStickerConfigs.size > RECENT_STICKER_LIST_MAX_SIZE) {
            recentStickerConfigs.removeLast()
        }

        // Pushes the new order into the SDK's recent category before the UI is told to refresh it.
        pesdkStickerUtil.updateCategoryStickers(
            LocalStickerCategory.RECENT_STICKER.categoryId,
            recentStickerConfigs,
        )

        _effectFlow.emit(Effect.UpdateRecentStickerList)
    }
}
