// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem

/** The sticker tool's categories, and the index of the one shown. */
class UiStateSticker : ImglyState() {
    var categories: List<StickerCategoryItem> = emptyList()
    var selectedCategory = 0
    fun v(): Int = selectedCategory
}
