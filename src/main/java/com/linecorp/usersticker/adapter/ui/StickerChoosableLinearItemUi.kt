/*
 * Builds a list row for choosing stickers: a frame holding a square sticker image plus one
 * selection mark picked by choiceMode. SINGLE adds a check image and other modes a number text.
 * Either one starts GONE. Here the mark is a direct child of the root frame, with no frame image
 * behind the number and no background drawable set on it.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.linecorp.usersticker.list.DimenRes
import com.linecorp.usersticker.list.DrawableRes
import com.linecorp.usersticker.list.ListIdRes
import com.linecorp.usersticker.list.TextStyles
import com.linecorp.usersticker.selection.choice.ChoiceKind

import h.c.a.b_2
import h.c.a.c_2
import h.c.a.e_2
import h.c.a.f_2
import h.c.a.n
import h.c.a.p
import h.c.a.s

class StickerChoosableLinearItemUi(val choiceMode: ChoiceKind.Choice) : e_2<ViewGroup> {
    override fun createView(ui: f_2<ViewGroup>): FrameLayout {
        val internals = h.c.a.q0.a.a
        val root = c_2.t.a().invoke(internals.e(internals.c(ui), 0))
        val views = b_2.Y
        val stickerImage = views.d().invoke(internals.e(internals.c(root), 0))
        stickerImage.id = ListIdRes.stickerImage
        internals.a(root, stickerImage)
        val stickerSize = DimenRes.linearStickerSize
        // Width and height both use DimenRes.linearStickerSize, so the image is square.
        stickerImage.layoutParams = FrameLayout.LayoutParams(
            p.a(root.context, stickerSize),
            p.a(root.context, stickerSize)
        )

        if (choiceMode == ChoiceKind.Choice.SINGLE) {
            // The check is added after the sticker image, so the frame draws it above the sticker.
            val checkImage = views.d().invoke(internals.e(internals.c(root), 0))
            checkImage.id = ListIdRes.singleChoiceCheck
            s.b(checkImage, DrawableRes.singleChoiceCheck)
            checkImage.visibility = View.GONE
            internals.a(root, checkImage)
            checkImage.layoutParams = FrameLayout.LayoutParams(n.b(), n.b())
        } else {
            // This branch covers every Choice value other than SINGLE.
            val numberText = views.g().invoke(internals.e(internals.c(root), TextStyles.choiceNumber))
            numberText.id = ListIdRes.choiceNumber
            // Its look comes only from TextStyles.choiceNumber, because unlike the grid item this
            // number text gets no background drawable.
            numberText.visibility = View.GONE
            internals.a(root, numberText)
            val numberTextParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // The badge margin goes on the number text itself, since the text sits in the root
            // frame with no wrapper of its own.
            n.d(numberTextParams, p.a(root.context, DimenRes.badgeMargin))
            numberText.layoutParams = numberTextParams
        }
        internals.a(ui, root)
        return root
    }
}
