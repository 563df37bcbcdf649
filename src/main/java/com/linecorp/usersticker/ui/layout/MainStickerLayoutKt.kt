/*
 * Creates a MainStickerLayout with two image views centred on the same parent, then runs the
 * optional init. smallImageView is added first, so largeImageView, added after it, is drawn over
 * it; this puts a frame loaded into largeImageView on top of the sticker.
 */
@file:JvmName("MainStickerLayoutKt")

package com.linecorp.usersticker.ui.layout

import android.view.ViewManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent

inline fun ViewManager.mainStickerLayout(init: (MainStickerLayout.() -> Unit)? = null): MainStickerLayout {
    return ankoView({ MainStickerLayout(it)}, 0) {
        smallImageView = imageView {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }.lparams(width = matchConstraint, height = matchConstraint) {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            // The percent sizes apply because width and height are matchConstraint: in a 120dp
            // parent the view is 108dp square, centred by the four edge constraints.
            matchConstraintPercentWidth = 0.9f
            matchConstraintPercentHeight = 0.9f
        }

        largeImageView = imageView {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }.lparams(width = matchParent, height = matchParent) {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }

        init?.invoke(this)
    }
}
