/*
 * Sets the packageMainIcon id on a main sticker layout, and LanviLioLayoutBuilder passes it to
 * mainStickerLayout.
 */
package com.linecorp.usersticker.adapter.ui

import com.linecorp.usersticker.resources.FooterIds
import com.linecorp.usersticker.ui.layout.MainStickerLayout

internal object MainIconConfigurator : (MainStickerLayout) -> Unit {
    override fun invoke(mainStickerLayout: MainStickerLayout) {
        mainStickerLayout.id = FooterIds.packageMainIcon
    }
}
