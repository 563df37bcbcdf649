/*
 * Pairs the PESDK font item with its asset.
 */
package com.linecorp.caldanor.model

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.ui.panels.item.FontItem

class PesdkFontConfigContainer(
    val fontItem: FontItem,
    val fontAsset: FontAsset
) {

    /**
     * Uses fontItemId as the id of both the item and the asset.
     */
    constructor(fontItemId: String, fontName: String, fontFilePath: String) : this(
        FontItem(fontItemId, fontName),
        FontAsset(fontItemId, fontFilePath)
    )

}
