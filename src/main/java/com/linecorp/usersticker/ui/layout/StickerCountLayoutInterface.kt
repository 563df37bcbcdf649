/*
 * Holds the number and unit text views of a sticker count row and picks the unit string resource.
 * Subclasses decide how updateCount fills the views. Both views are lateinit, so they must be
 * assigned before updateCount runs or access throws.
 */
package com.linecorp.usersticker.ui.layout

import android.content.Context
import android.widget.TextView

import com.linecorp.usersticker.stickers.R

import org.jetbrains.anko._LinearLayout

abstract class StickerCountLayoutInterface(ctx: Context) : _LinearLayout(ctx) {

    lateinit var stickerCountView: TextView

    lateinit var stickerCountLabelView: TextView

    // Singular unit for exactly one sticker, plural otherwise
    fun Int.getStickerCountUnitRes(): Int {
        return if (this == 1) {
            R.string.sticker_count_unit_single
        } else {
            R.string.sticker_count_unit_plural
        }
    }

    abstract fun updateCount(count: Int)
}
