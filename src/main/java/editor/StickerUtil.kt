package editor

import com.linecorp.caldanor.model.StickerConfig
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateSticker
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem

/** Puts the app's stickers into the photo editor: their assets, and the categories its sticker tool shows. */
class StickerUtil(stateHandler: StateHandler) {
    private val stickerAssets = stateHandler.getStateModel(AssetConfig::class.java).Y(ImageStickerAsset::class.java)
    private val uiStateSticker = stateHandler.getStateModel(UiStateSticker::class.java)

    fun addStickerConfig(stickerConfig: StickerConfig) =
        stickerAssets.g(stickerConfig.pesdkStickerConfigContainer.imageStickerAsset)

    fun setStickerCategoryItems(stickerCategoryItems: List<StickerCategoryItem>) {
        uiStateSticker.categories = stickerCategoryItems
    }

    /** The category of [categoryId] shows [stickerConfigs], in their order. */
    fun updateCategoryStickers(categoryId: String, stickerConfigs: List<StickerConfig>) {
        uiStateSticker.categories.firstOrNull { it.id == categoryId }?.stickers?.apply {
            clear()
            addAll(stickerConfigs.map { it.pesdkStickerConfigContainer.imageStickerItem })
        }
    }
}
