/*
 * Holds the text tool's UI configuration as settings-backed properties: the option row, the quick
 * option bar, fonts with their previews, the text and background color palettes, and the default
 * color, font and alignment. Each property is delegated to ImglySettings.SettingsValue and starts
 * from the default value built inline. Any change to fontList reaches a callback that rebuilds
 * fontPreviewList from scratch, so the two lists stay in step. The default getters fall back to a
 * suitable list entry and store it, and they throw if the list they need is empty. initState trims
 * optionList based on editorProduct, and CREATOR rebuilds an instance from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.EditorProduct
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.TextStickerAlignOption
import ly.img.android.pesdk.ui.panels.item.TextStickerColorOption
import ly.img.android.pesdk.ui.panels.item.TextStickerOption
import ly.img.android.pesdk.ui.panels.item.TextStickerQuickOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

import sharedresources.Titles
import uiresources.ColorNames
import uiresources.Icons

/**
 * The optional Parcel is passed to the ImglySettings constructor; CREATOR below takes this path,
 * while new instances use the default null.
 */
open class UiConfigText(parcel: Parcel? = null) : ImglySettings(parcel) {

    override val isEditable: Boolean
        get() = false

    /**
     * Default option row; initState may later remove the entry with id 13, so at runtime the list
     * can be shorter than it is written here.
     */
    val optionList: DataSourceArrayList<OptionItem> by ImglySettings.SettingsValue(
            DataSourceArrayList<OptionItem>().apply {
                // Text
                add(TextStickerOption(13))
                add(TextStickerOption(2))

                // Color
                add(TextStickerColorOption(3, 0))
                add(TextStickerColorOption(4, 0))

                // Align
                add(TextStickerAlignOption(5, Paint.Align.CENTER))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null)

    /**
     * Quick option bar defaults; the SpaceFillItem entries sit between the edit group, the opacity
     * toggle and the history pair.
     */
    val quickOptionsList: DataSourceArrayList<OptionItem> by ImglySettings.SettingsValue(
            DataSourceArrayList<OptionItem>().apply {
                // Text Edit Options
                add(TextStickerQuickOption(0))
                add(TextStickerQuickOption(9))
                add(SpaceFillItem(1))
                add(TextStickerQuickOption(6))
                // Opacity
                add(ToggleOption(8, Titles.opacity, Icons.opacity))
                add(SpaceFillItem(1))

                // History Options
                add(HistoryOption(11, Icons.undo, false))
                add(HistoryOption(12, Icons.redo, false))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null)

    /**
     * The callback is attached inside the default value, so it belongs to the list built here.
     * Every after-change event clears fontPreviewList and rebuilds it from the complete data,
     * which keeps one preview per FontItem in the same order.
     */
    val fontList: DataSourceIdItemList<FontItem> by ImglySettings.SettingsValue(
            DataSourceIdItemList<FontItem>().apply {
                // Every change of the font list rebuilds the font previews
                addCallback(object : DataSourceArrayList.Callback {
                    override fun listItemAdded(data: MutableList<out Any>, index: Int) {
                        // fontPreviewList is read when the event fires, not when the callback
                        // object is created. clear() is needed because updateFontPreviews only
                        // appends.
                        updateFontPreviews(data, fontPreviewList.apply { clear() })
                    }

                    override fun listItemsAdded(data: MutableList<out Any>, from: Int, to: Int) {
                        updateFontPreviews(data, fontPreviewList.apply { clear() })
                    }

                    override fun listItemChanged(data: MutableList<out Any>, index: Int) {
                        updateFontPreviews(data, fontPreviewList.apply { clear() })
                    }

                    override fun listItemRemoved(data: MutableList<out Any>, index: Int) {
                        updateFontPreviews(data, fontPreviewList.apply { clear() })
                    }

                    override fun listItemsRemoved(data: MutableList<out Any>, from: Int, to: Int) {
                        updateFontPreviews(data, fontPreviewList.apply { clear() })
                    }

                    override fun listInvalid(data: MutableList<out Any>) {
                        updateFontPreviews(data, fontPreviewList.apply { clear() })
                    }

                    // The before-removal hooks do nothing; previews are rebuilt only after the
                    // removal, through listItemRemoved or listItemsRemoved.
                    override fun beforeListItemRemoved(data: MutableList<out Any>, index: Int) {
                    }

                    override fun beforeListItemsRemoved(data: MutableList<out Any>, from: Int, to: Int) {
                    }
                })
            },
            DataSourceIdItemList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null)

    /**
     * Starts empty and is filled only through updateFontPreviews, driven either by fontList events
     * or by replaceFontList.
     */
    val fontPreviewList: DataSourceIdItemList<FontPreviewItem> by ImglySettings.SettingsValue(
            DataSourceIdItemList<FontPreviewItem>(),
            DataSourceIdItemList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null)

    /**
     * Order matters: defaultTextColor takes the first entry that is not a ColorPipetteItem. With
     * this list, an unset default resolves to Color.WHITE, the entry right after the pipette.
     */
    val textColorList: DataSourceArrayList<ColorItem> by ImglySettings.SettingsValue(
            DataSourceArrayList<ColorItem>().apply {
                add(ColorPipetteItem(ColorNames.pipette))
                add(ColorItem(ColorNames.white, ColorAsset(Color.WHITE)))
                add(ColorItem(ColorNames.gray, ColorAsset(0xFF7D7D7D.toInt())))
                add(ColorItem(ColorNames.black, ColorAsset(Color.BLACK)))
                add(ColorItem(ColorNames.lightBlue, ColorAsset(0xFF66CCFF.toInt())))
                add(ColorItem(ColorNames.blue, ColorAsset(0xFF6686FF.toInt())))
                add(ColorItem(ColorNames.purple, ColorAsset(0xFF8666FF.toInt())))
                add(ColorItem(ColorNames.violet, ColorAsset(0xFFBD67E3.toInt())))
                add(ColorItem(ColorNames.pink, ColorAsset(0xFFFF65CB.toInt())))
                add(ColorItem(ColorNames.red, ColorAsset(0xFFE75050.toInt())))
                add(ColorItem(ColorNames.orange, ColorAsset(0xFFF28855.toInt())))
                add(ColorItem(ColorNames.gold, ColorAsset(0xFFFECC66.toInt())))
                add(ColorItem(ColorNames.yellow, ColorAsset(0xFFFFF763.toInt())))
                add(ColorItem(ColorNames.lime, ColorAsset(0xFFCBFF65.toInt())))
                add(ColorItem(ColorNames.green, ColorAsset(0xFF9CEF96.toInt())))
                add(ColorItem(ColorNames.aqua, ColorAsset(0xFF54FFEA.toInt())))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null)

    val textBackgroundColorList: DataSourceArrayList<ColorItem> by ImglySettings.SettingsValue(
            DataSourceArrayList<ColorItem>().apply {
                add(ColorPipetteItem(ColorNames.pipette))
                // This entry sits right after the pipette, so an unset background default resolves
                // to ColorAsset(0) rather than white.
                add(ColorItem(ColorNames.transparent, ColorAsset(0)))
                add(ColorItem(ColorNames.white, ColorAsset(Color.WHITE)))
                add(ColorItem(ColorNames.gray, ColorAsset(0xFF7D7D7D.toInt())))
                add(ColorItem(ColorNames.black, ColorAsset(Color.BLACK)))
                add(ColorItem(ColorNames.lightBlue, ColorAsset(0xFF66CCFF.toInt())))
                add(ColorItem(ColorNames.blue, ColorAsset(0xFF6686FF.toInt())))
                add(ColorItem(ColorNames.purple, ColorAsset(0xFF8666FF.toInt())))
                add(ColorItem(ColorNames.violet, ColorAsset(0xFFBD67E3.toInt())))
                add(ColorItem(ColorNames.pink, ColorAsset(0xFFFF65CB.toInt())))
                add(ColorItem(ColorNames.red, ColorAsset(0xFFE75050.toInt())))
                add(ColorItem(ColorNames.orange, ColorAsset(0xFFF28855.toInt())))
                add(ColorItem(ColorNames.gold, ColorAsset(0xFFFECC66.toInt())))
                add(ColorItem(ColorNames.yellow, ColorAsset(0xFFFFF763.toInt())))
                add(ColorItem(ColorNames.lime, ColorAsset(0xFFCBFF65.toInt())))
                add(ColorItem(ColorNames.green, ColorAsset(0xFF9CEF96.toInt())))
                add(ColorItem(ColorNames.aqua, ColorAsset(0xFF54FFEA.toInt())))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null)

    /**
     * Null means no default has been chosen yet; the defaultTextColor getter fills it lazily and
     * setDefaultTextColor overwrites it.
     */
    private var defaultTextColorRaw: Int? by ImglySettings.SettingsValue<Int?>(
            null,
            Int::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null)

    /**
     * Follows the same lazy pattern, read and filled by getDefaultTextBackgroundColor.
     */
    private var defaultTextBackgroundColor: Int? by ImglySettings.SettingsValue<Int?>(
            null,
            Int::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null)

    /**
     * Stays null until defaultFontID resolves it from fontList.
     */
    private var defaultFontIdValue: String? by ImglySettings.SettingsValue<String?>(
            null,
            String::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null)

    /**
     * Nothing in this class assigns it; defaultTextAlignment exposes it read-only.
     */
    private val defaultTextAlignmentValue: Paint.Align by ImglySettings.SettingsValue(
            Paint.Align.CENTER,
            Paint.Align::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null)

    // Without a stored value the first non-pipette color is used and remembered
    val defaultTextColor: Int
        get() {
            val storedColor = defaultTextColorRaw
            if (storedColor != null) {
                return storedColor
            }
            // An empty palette cannot yield a default, so the getter throws instead of returning a
            // made-up color.
            if (textColorList.size <= 0) throw RuntimeException("The UiConfigText.textColorList is empty, please provide at minimum one item or set UiConfigText.setDefaultTextColor(int color)")
            var item: ColorItem? = null
            // Keeps the last visited item and stops at the first non-pipette. For [pipette, white,
            // gray] it stops on white. If every entry were a pipette, the loop would end on the
            // last one and use its color.
            for (colorItem in textColorList) {
                item = colorItem
                if (colorItem !is ColorPipetteItem) break
            }
            // The size check above guarantees at least one pass through the loop, so item is set
            // before the !!.
            val color = item!!.colorAsset.color
            // Storing the result makes later reads return the same color, even if textColorList
            // changes afterwards.
            defaultTextColorRaw = color
            return color
        }

    /**
     * Returns this so calls can be chained; a value set here takes priority over the fallback
     * taken from the list.
     */
    fun setDefaultTextColor(defaultColor: Int): UiConfigText {
        defaultTextColorRaw = defaultColor
        return this
    }

    // Without a stored value the first non-pipette color is used and remembered
    fun getDefaultTextBackgroundColor(): Int {
        val storedColor = defaultTextBackgroundColor
        if (storedColor != null) {
            return storedColor
        }
        // Works like defaultTextColor: an empty list throws, otherwise the loop picks the first
        // non-pipette entry, which with the defaults is the ColorAsset(0) item.
        if (textBackgroundColorList.size <= 0) throw RuntimeException("The UiConfigText.textBackgroundColorList is empty, please provide at minimum one item or set UiConfigText.setDefaultTextBackgroundColor(int color)")
        var item: ColorItem? = null
        for (colorItem in textBackgroundColorList) {
            item = colorItem
            if (colorItem !is ColorPipetteItem) break
        }
        val color = item!!.colorAsset.color
        // Stored so that later calls skip the scan of the list.
        defaultTextBackgroundColor = color
        return color
    }

    // Without a stored value the first font is used and remembered
    val defaultFontID: String
        get() {
            var fontId = defaultFontIdValue
            if (fontId == null) {
                // Takes the identifier of the first font, or null when the list is empty.
                fontId = fontList.firstOrNull()?.identifier
                // A null is written back as well, so later calls repeat the lookup until fontList
                // has an entry.
                defaultFontIdValue = fontId
                // The exception comes after the write-back, so an empty fontList fails on every
                // read.
                if (fontId == null) {
                    throw RuntimeException("The UiConfigText.fontList is empty, please provide at minimum one item or set UiConfigText.setDefaultFont(String id)")
                }
            }
            return fontId
        }

    val defaultTextAlignment: Paint.Align
        get() = defaultTextAlignmentValue

    /**
     * super.initState runs first so the base setup is complete before optionList is trimmed.
     */
    override fun initState() {
        super.initState()
        // Outside of VESDK the option with id 13 is removed
        when (editorProduct) {
            // The empty branch leaves optionList intact. removeAll drops every matching entry, so
            // any duplicates with that id are removed too.
            EditorProduct.VESDK -> {
            }
            else -> optionList.removeAll { it.optionId == 13 }
        }
    }

    /**
     * setAll fills the existing list object, so the callback attached in fontList's initializer
     * stays on it. Unlike replaceFontList, this method does not rebuild previews itself.
     */
    fun setFontList(fontList: List<FontItem>): UiConfigText {
        this.fontList.setAll(fontList)
        return this
    }

    /**
     * Replaces the fonts and rebuilds the font previews.
     *
     * @see [UiConfigText.fontList]
     */
    fun replaceFontList(newFontList: List<FontItem>) {
        fontList.setAll(newFontList)
        // updateFontPreviews only appends, so the list is cleared first; otherwise previews the
        // callback may already have added would appear twice.
        fontPreviewList.clear()
        updateFontPreviews(fontList, fontPreviewList)
    }

    /**
     * Delegates to the ImglySettings clone; this class copies nothing itself.
     */
    override fun clone(): Any = super.clone()

    /**
     * Appends one FontPreviewItem per FontItem in data, skips other element types and returns the
     * list it was given. It never clears, so callers clear first. Example: data [fontA, fontB]
     * added to an empty list gives two previews in that order, carrying each font's identifier and
     * name.
     */
    private fun updateFontPreviews(data: List<*>, fontPreviewList: DataSourceIdItemList<FontPreviewItem>): DataSourceIdItemList<FontPreviewItem> {
        for (item in data) {
            if (item is FontItem) {
                fontPreviewList.add(FontPreviewItem(item.identifier, item.name))
            }
        }
        return fontPreviewList
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> = object : Parcelable.Creator<UiConfigText> {
            // Goes through the Parcel constructor path of this class.
            override fun createFromParcel(source: Parcel) = UiConfigText(source)
            // Returns an array of nulls for the caller to fill.
            override fun newArray(size: Int): Array<UiConfigText?> = arrayOfNulls(size)
        }
    }

}
