/*
 * Shows a sticker count as the number followed by a unit label, singular only when the count is
 * one.
 */
package com.linecorp.usersticker.ui.layout

import android.content.Context

import org.jetbrains.anko.textResource

class StickerCountLayout(ctx: Context) : StickerCountLayoutInterface(ctx) {
    override fun updateCount(count: Int) {
        stickerCountView.text = count.toString()
        stickerCountLabelView.textResource = count.getStickerCountUnitRes()
    }
}
