// Stand-in for the photo-editor SDK host (not served): the SDK's sticker tool, which the app's panel extends.
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.caldanor.R
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayer
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiStateSticker
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem

/**
 * The sticker categories in a list and the chosen category's stickers in a grid; choosing a
 * sticker puts its asset on the image as a new layer.
 */
abstract class StickerToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    OptionAdapter.ItemClickListener<AbstractIdItem> {

    protected val uiStateSticker: UiStateSticker = stateHandler.getStateModel(UiStateSticker::class.java)
    protected val categoryListAdapter = OptionAdapter()
    protected val gridAdapter = OptionAdapter()
    protected var clickedOnSticker = false

    override fun onAttached(context: Context?, view: View) {
        super.onAttached(context, view)
        categoryListAdapter.setData(uiStateSticker.categories)
        categoryListAdapter.setOnItemClickListener(this)
        gridAdapter.setOnItemClickListener(this)
        view.findViewById<RecyclerView>(R.id.sticker_category_list)?.adapter = categoryListAdapter
        view.findViewById<RecyclerView>(R.id.sticker_item_grid_view)?.adapter = gridAdapter
    }

    override fun onItemClick(entity: AbstractIdItem) {
        when (entity) {
            is StickerCategoryItem -> {
                uiStateSticker.selectedCategory = uiStateSticker.categories.indexOf(entity)
                gridAdapter.setData(entity.stickers)
            }
            is ImageStickerItem -> config.getAssetById(ImageStickerAsset::class.java, entity.id)?.let {
                clickedOnSticker = true
                chooseSticker(it)
            }
        }
    }

    open fun chooseSticker(imageStickerAsset: ImageStickerAsset) {
        stateHandler.getSettingsModel(LayerListSettings::class.java).addLayer(ImageStickerLayer(imageStickerAsset))
    }

    open fun listInvalid(data: MutableList<*>) {}
    open fun listItemRemoved(data: MutableList<*>, index: Int) {}
    open fun listItemsRemoved(data: MutableList<*>, from: Int, to: Int) {}
    open fun listItemChanged(data: MutableList<*>, index: Int) {}
    open fun listItemAdded(data: MutableList<*>, index: Int) {}
    open fun listItemsAdded(data: MutableList<*>, from: Int, to: Int) {}
    open fun beforeListItemsRemoved(data: MutableList<*>, from: Int, to: Int) {}
    open fun beforeListItemRemoved(data: MutableList<*>, index: Int) {}

    override fun createShowAnimator(view: View): Animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
    override fun createExitAnimator(view: View): Animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
    override fun onDetached() {}
}
