/*
 * Builds a grid cell with no selection mark: a ConstraintLayout root holding a square container,
 * with the sticker image centered in it. isForEditing only picks which DimenRes size the image
 * takes, and the rest of the layout is the same in both cases.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.linecorp.usersticker.extension.applyFlag
import com.linecorp.usersticker.list.DimenRes
import com.linecorp.usersticker.list.ListIdRes

import h.c.a.c_2
import h.c.a.e_2
import h.c.a.f_2
import h.c.a.o0.a.b_2
import h.c.a.p

class StickerGridItemUi(val isForEditing: Boolean) : e_2<ViewGroup> {
    override fun createView(ui: f_2<ViewGroup>): ConstraintLayout {
        val internals = h.c.a.q0.a.a
        val root = b_2.b.a().invoke(internals.e(internals.c(ui), 0))
        val container = c_2.t.d().invoke(internals.e(internals.c(root), 0))
        container.id = ListIdRes.stickerContainer
        container.applyFlag(true)
        // For example, isForEditing true uses DimenRes.editingStickerSize and false uses
        // DimenRes.gridStickerSize.
        val size = if (isForEditing) DimenRes.editingStickerSize else DimenRes.gridStickerSize
        val stickerSize = p.a(container.context, size)
        val stickerImage = h.c.a.b_2.Y.d().invoke(internals.e(internals.c(container), 0))
        stickerImage.id = ListIdRes.stickerImage
        internals.a(container, stickerImage)
        val stickerImageParams = RelativeLayout.LayoutParams(stickerSize, stickerSize)
        // CENTER_IN_PARENT keeps the image centered in the container at any container size.
        stickerImageParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        stickerImage.layoutParams = stickerImageParams
        internals.a(root, container)
        val containerParams = ConstraintLayout.LayoutParams(
            h.c.a.o0.a.c_2.a(root),
            h.c.a.o0.a.c_2.a(root)
        )
        containerParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        containerParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        // The "W" prefix tells ConstraintLayout to derive the width from the height at 1:1, and
        // this applies when the width is a match-constraint dimension between the start and end
        // constraints.
        containerParams.dimensionRatio = "W, 1:1"
        // validate() makes ConstraintLayout process the fields set above, including parsing
        // dimensionRatio, before the params go to the container.
        containerParams.validate()
        container.layoutParams = containerParams
        internals.a(ui, root)
        return root
    }
}
