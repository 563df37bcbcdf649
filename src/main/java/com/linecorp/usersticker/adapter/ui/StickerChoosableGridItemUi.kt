/*
 * Builds a grid cell for choosing stickers: a container sized by percent values, with the sticker
 * image centered in it and a selection mark placed over it. choiceMode, fixed at construction,
 * picks the mark. SINGLE adds a check image, and any other value adds a frame image plus a number
 * text. The check and the number start GONE, while the multi-choice frame image is visible from
 * the start.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import b.s.b.c_2

import com.linecorp.usersticker.list.DimenRes
import com.linecorp.usersticker.list.DrawableRes
import com.linecorp.usersticker.list.ListIdRes
import com.linecorp.usersticker.list.TextStyles
import com.linecorp.usersticker.selection.choice.ChoiceKind

import h.c.a.b_2
import h.c.a.e_2
import h.c.a.f_2
import h.c.a.n
import h.c.a.p
import h.c.a.s

/**
 * A view built for one mode lacks the id the other mode uses: SINGLE has no
 * ListIdRes.choiceNumber, and the other modes have no ListIdRes.singleChoiceCheck.
 */
class StickerChoosableGridItemUi(val choiceMode: ChoiceKind.Choice) : e_2<ViewGroup> {
    override fun createView(ui: f_2<ViewGroup>): c_2 {
        val internals = h.c.a.q0.a.a
        val root = h.c.a.r0.a.c.a().invoke(internals.e(internals.c(ui), 0))
        val viewGroups = h.c.a.c_2.t
        val container = viewGroups.d().invoke(internals.e(internals.c(root), 0))
        val views = b_2.Y
        val stickerImage = views.d().invoke(internals.e(internals.c(container), 0))
        stickerImage.id = ListIdRes.stickerImage
        internals.a(container, stickerImage)
        val stickerSize = DimenRes.gridStickerSize
        val stickerImageParams = RelativeLayout.LayoutParams(
            p.a(container.context, stickerSize),
            p.a(container.context, stickerSize)
        )
        // CENTER_IN_PARENT keeps the fixed-size sticker in the middle of the container, whatever
        // size the percent values give the container.
        stickerImageParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        stickerImage.layoutParams = stickerImageParams
        // Selection mark: a check image for single choice, a numbered badge otherwise.
        val choiceFrame = viewGroups.a().invoke(internals.e(internals.c(container), 0))
        // Only SINGLE takes this branch, and every other Choice value falls through to the
        // numbered badge.
        if (choiceMode == ChoiceKind.Choice.SINGLE) {
            val checkImage = views.d().invoke(internals.e(internals.c(choiceFrame), 0))
            checkImage.id = ListIdRes.singleChoiceCheck
            s.b(checkImage, DrawableRes.singleChoiceCheck)
            checkImage.visibility = View.GONE
            internals.a(choiceFrame, checkImage)
            checkImage.layoutParams = FrameLayout.LayoutParams(n.b(), n.b())
        } else {
            val frameImage = views.d().invoke(internals.e(internals.c(choiceFrame), 0))
            s.e(frameImage, DrawableRes.multiChoiceFrame)
            internals.a(choiceFrame, frameImage)
            // The number text is added after the frame image, so it comes later in child order and
            // is drawn over it.
            val numberText = views.g().invoke(internals.e(internals.c(choiceFrame), TextStyles.choiceNumber))
            numberText.id = ListIdRes.choiceNumber
            s.b(numberText, DrawableRes.choiceNumberBackground)
            numberText.visibility = View.GONE
            internals.a(choiceFrame, numberText)
        }
        // The choice frame is added after the sticker image, so inside the container it lies on
        // top of the sticker.
        internals.a(container, choiceFrame)
        val choiceFrameParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The badge margin is turned into pixels with the container's context before it is applied
        // to the wrapping choice frame.
        n.d(choiceFrameParams, p.a(container.context, DimenRes.badgeMargin))
        choiceFrame.layoutParams = choiceFrameParams
        internals.a(root, container)
        val containerParams = c_2.a(0, 0)
        // Full width with a square aspect ratio.
        val percentInfo = containerParams.a()
        percentInfo.i = 1.0f
        percentInfo.a = 1.0f
        container.layoutParams = containerParams
        internals.a(ui, root)
        return root
    }
}
