/*
 * Builds the default font list from the basic SDK pack, minus the two fonts whose n() is in
 * excludesFontIds.
 */
package com.linecorp.caldanor.ui.imgly

import ly.img.android.pesdk.assets.font.basic.BasicFontPack
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

private const val CAMPTON_BOLD_ID = "imgly_font_campton_bold"
private const val GALANO_GROTESQUE_BOLD_ID = "imgly_font_galano_grotesque_bold"
private val excludesFontIds = listOf(
    CAMPTON_BOLD_ID,
    GALANO_GROTESQUE_BOLD_ID
)

fun getDefaultFontPack(): DataSourceIdItemList<FontItem> = BasicFontPack.createFontList().apply {
    // apply returns the same list that removeIf has just pruned.
    removeIf { excludesFontIds.contains(it.n()) }
}
