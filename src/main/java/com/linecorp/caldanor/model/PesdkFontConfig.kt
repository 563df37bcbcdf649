/*
 * FontConfig over an existing PESDK FontItem and FontAsset pair, which it wraps unchanged in a
 * container.
 */
package com.linecorp.caldanor.model

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.ui.panels.item.FontItem

class PesdkFontConfig(
    fontItem: FontItem,
    fontAsset: FontAsset
) : FontConfig {

    override val pesdkFontConfigContainer: PesdkFontConfigContainer =
        PesdkFontConfigContainer(fontItem, fontAsset)

}
