/*
 * Holds the sticker tool's UI settings as persisted, parcelable values: the sticker categories,
 * the main and quick option rows, and the sticker colour palette. Each list is stored through an
 * ImglySettings.Value delegate that is seeded with a default list. The parcel constructor and
 * CREATOR restore an instance from a Parcel. onCreate trims the option row by product.
 * addPersonalSticker finds the personal category by id, then rebuilds it and either inserts it or
 * writes it back into the same list.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.EditorProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ActivatableOption
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.PersonalStickerAddItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerColorOption
import ly.img.android.pesdk.ui.panels.item.StickerOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

import uiresources.ColorResources
import uiresources.DrawableResources
import stickerresources.IdResources

/**
 * Constructing with no Parcel gives the default lists; passing a Parcel hands it to ImglySettings
 * so the saved values can be restored.
 */
@Suppress("unused")
open class UiConfigSticker @JvmOverloads constructor(
        parcel: Parcel? = null
) : ImglySettings(parcel) {

    /**
     * Kept private so callers reach it through the read-only stickerLists getter and
     * setStickerLists, which changes its contents and never swaps the list object.
     */
    private var stickerListsValue: DataSourceIdItemList<AbstractIdItem> by ImglySettings.Value(
            DataSourceIdItemList<AbstractIdItem>(),
            DataSourceIdItemList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    var optionList: DataSourceArrayList<OptionItem> by ImglySettings.Value(
            DataSourceArrayList<OptionItem>().apply {
                // Option id 16 stays only for the VESDK product, because onCreate removes it for
                // every other product.
                add(StickerOption(16))
                add(StickerOption(14))
                add(StickerOption(13))

                // Unlike the StickerOption entries, this one carries its own id and icon
                // resources.
                add(ActivatableOption(15, IdResources.pesdk_option_id_pixel, DrawableResources.imgly_icon_option_pixel))

                add(StickerColorOption(2, 0))
                add(StickerColorOption(1, 0))

                add(StickerOption(12))
                add(StickerOption(10))
                add(StickerOption(11))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    /**
     * The row's order is the order of the add calls below.
     */
    var quickOptionList: DataSourceArrayList<OptionItem> by ImglySettings.Value(
            DataSourceArrayList<OptionItem>().apply {
                add(QuickOptionItem(0,
                        IdResources.pesdk_option_id_add,
                        ImageSource.create(DrawableResources.imgly_icon_add)))
                add(QuickOptionItem(7,
                        IdResources.pesdk_option_id_delete,
                        ImageSource.create(DrawableResources.imgly_icon_delete)))
                // The two SpaceFillItem entries split the row into three groups: add and delete,
                // flip and to-front, and redo and undo.
                add(SpaceFillItem(1))
                add(QuickOptionItem(3,
                        IdResources.pesdk_option_id_flip,
                        ImageSource.create(DrawableResources.imgly_icon_horizontal_flip)))
                add(ToggleOption(6, IdResources.pesdk_option_id_to_front,
                        ImageSource.create(DrawableResources.imgly_icon_to_front)))
                add(SpaceFillItem(1))
                // Both history buttons are built with false.
                add(HistoryOption(9, DrawableResources.imgly_icon_option_redo, false))
                add(HistoryOption(8, DrawableResources.imgly_icon_option_undo, false))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    /**
     * The pipette entry comes first, ahead of the fixed colour entries.
     */
    var stickerColorList: DataSourceArrayList<ColorItem> by ImglySettings.Value(
            DataSourceArrayList<ColorItem>().apply {
                add(ColorPipetteItem(ColorResources.imgly_icon_option_pipette))
                // Each entry pairs a title resource with an ARGB value given as a signed Int, so
                // opaque colours show up as negative literals.
                add(ColorItem(ColorResources.pesdk_color_title_none, ColorAsset(0x00000000)))
                add(ColorItem(ColorResources.pesdk_color_title_white, ColorAsset(-0x1)))
                add(ColorItem(ColorResources.pesdk_color_title_grey, ColorAsset(-0x828283)))
                add(ColorItem(ColorResources.pesdk_color_title_black, ColorAsset(-16777216)))
                add(ColorItem(ColorResources.pesdk_color_title_lightblue, ColorAsset(-0x993301)))
                add(ColorItem(ColorResources.pesdk_color_title_blue, ColorAsset(-0x997901)))
                add(ColorItem(ColorResources.pesdk_color_title_purple, ColorAsset(-0x799901)))
                add(ColorItem(ColorResources.pesdk_color_title_violet, ColorAsset(-0x42981d)))
                add(ColorItem(ColorResources.pesdk_color_title_pink, ColorAsset(-0x9a35)))
                add(ColorItem(ColorResources.pesdk_color_title_red, ColorAsset(-0x18afb0)))
                add(ColorItem(ColorResources.pesdk_color_title_orange, ColorAsset(-0xd77ab)))
                add(ColorItem(ColorResources.pesdk_color_title_ocre, ColorAsset(-0x1339a)))
                add(ColorItem(ColorResources.pesdk_color_title_yellow, ColorAsset(-0x89d)))
                add(ColorItem(ColorResources.pesdk_color_title_limegreen, ColorAsset(-0x34009b)))
                add(ColorItem(ColorResources.pesdk_color_title_green, ColorAsset(-0x63106a)))
                add(ColorItem(ColorResources.pesdk_color_title_aqua, ColorAsset(-0xab0016)))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    /**
     * Returns the delegate's current list, not a copy, so changes made through it reach the stored
     * setting.
     */
    val stickerLists: DataSourceIdItemList<AbstractIdItem>
        get() = stickerListsValue

    /**
     * Returns null when no entry in stickerLists has this id.
     */
    fun getItemById(id: String): AbstractIdItem? {
        return stickerLists.findById(id)
    }

    /**
     * Copies the given items into the existing list with setAll, so references to stickerLists
     * stay valid.
     */
    fun setStickerLists(stickerLists: List<AbstractIdItem>) {
        this.stickerLists.setAll(stickerLists)
    }

    /**
     * Widens clone to public; the result is typed Any, so callers must cast it.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * BE AWARE!
     * <br></br>
     * A new personal category containing the previous personal stickers and the given one will be created
     * (or an old same named category replaced).
     *
     * @param imageStickerItem the sticker item witch should be added to the personal category
     */
    fun addPersonalSticker(imageStickerItem: ImageStickerItem) {
        // The safe cast yields null when the id is missing or the entry found is not a
        // StickerCategoryItem, and both cases are handled as "no personal category".
        val personalItemWrapper = getItemById("imgly_sticker_category_personal")
        val personalItem = personalItemWrapper as? StickerCategoryItem

        val categorySticker = if (personalItem == null) {
            ArrayList<ImageStickerItem>(1)
        } else {
            // Copying the old sticker list leaves the old category unchanged until the new one
            // replaces it.
            ArrayList(personalItem.stickerList)
        }
        categorySticker.add(imageStickerItem)

        // Stays -1 when no slot is found, which makes the new category get appended.
        var overwriteIndex = -1
        for ((index, i) in stickerLists.withIndex()) {
            // With no personal category, the first item that is not a PersonalStickerAddItem is
            // picked, e.g. [addItem, catA, catB] gives index 1. With one present, its own index is
            // picked.
            if (i !is PersonalStickerAddItem && (i.id == "imgly_sticker_category_personal"
                            || personalItem == null)) {
                overwriteIndex = index
                break
            }
        }
        // The category's thumbnail is taken from the newly added sticker, so it changes with each
        // addition.
        val newPersonalCategory = StickerCategoryItem("imgly_sticker_category_personal",
                IdResources.pesdk_sticker_category_title_my_stickers,
                imageStickerItem.thumbnailSource,
                categorySticker)
        // An empty list, or one holding only PersonalStickerAddItem entries, ends up here.
        if (overwriteIndex <= -1) {
            // Add new if no old found
            stickerLists.add(newPersonalCategory)
        } else {
            // Insertion shifts the chosen item right, e.g. [addItem, catA] becomes [addItem,
            // personal, catA].
            if (personalItem == null) {
                // Insert new
                stickerLists.add(overwriteIndex, newPersonalCategory)
            } else {
                // Do overwrite
                stickerLists[overwriteIndex] = newPersonalCategory
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // removeAll matches by optionId, so this is a no-op once the entry is gone.
        if (product != EditorProduct.VESDK) {
            optionList.removeAll {
                it.optionId == 16
            }
        }
    }

    companion object {

        /**
         * Rebuilds an instance through the parcel constructor; newArray returns an all-null array
         * of the requested size.
         */
        @JvmField val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
            override fun createFromParcel(source: Parcel): UiConfigSticker = UiConfigSticker(source)
            override fun newArray(size: Int): Array<UiConfigSticker?> = arrayOfNulls(size)
        }
    }

}
