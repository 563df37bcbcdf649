// Stand-in for the photo-editor SDK host (not served): the SDK's basic font pack, fonts of the machine.
package ly.img.android.pesdk.assets.font.basic

import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

object BasicFontPack {
    /** The pack's fonts: ids and the font family each stands for. */
    val fonts = listOf(
        "imgly_font_campton_bold" to "sans-serif",
        "imgly_font_galano_grotesque_bold" to "sans-serif-condensed",
        "imgly_font_sans" to "sans-serif",
        "imgly_font_serif" to "serif",
        "imgly_font_mono" to "monospace",
    )

    @JvmStatic
    fun createFontList(): DataSourceIdItemList<FontItem> =
        DataSourceIdItemList<FontItem>().apply { fonts.forEach { (id, family) -> add(FontItem(id, family)) } }
}
