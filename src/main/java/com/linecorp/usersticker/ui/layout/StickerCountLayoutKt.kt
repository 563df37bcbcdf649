/*
 * Builds a horizontal StickerCountLayout and assigns its number view and unit label view, left to
 * right. This sets both lateinit fields that updateCount needs. Only the number view gets an id.
 */
package com.linecorp.usersticker.ui.layout

import android.view.ViewManager
import android.widget.LinearLayout

import com.linecorp.usersticker.stickers.R

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.textView

fun ViewManager.stickerCountLayout(): StickerCountLayout =
    ankoView({ StickerCountLayout(it) }, theme = 0) {
        id = R.id.sticker_count_layout
        orientation = LinearLayout.HORIZONTAL

        stickerCountView = textView(theme = R.style.StickerCount_Text) {
            id = R.id.sticker_count
        }

        stickerCountLabelView = textView(theme = R.style.StickerCount_Text)
    }
