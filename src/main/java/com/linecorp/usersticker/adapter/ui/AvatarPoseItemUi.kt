/*
 * Builds one avatar pose item: a ConstraintLayout whose only child is an ImageView centred in it
 * and kept square. createView makes the container from the ui's context, adds and constrains the
 * image, then attaches the container to that ui and returns it.
 */
package com.linecorp.usersticker.adapter.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.linecorp.usersticker.extension.setAnchorEnabled
import com.linecorp.usersticker.ids.AvatarPoseIds
import h.c.a.e_2
import h.c.a.f_2
import h.c.a.n
import h.c.a.o0.a.b_2
import h.c.a.o0.a.c_2
import h.c.a.o0.a.d_2
import h.c.a.p

class AvatarPoseItemUi : e_2<ViewGroup> {
    override fun createView(ui: f_2<ViewGroup>): ConstraintLayout {
        val layoutFactory: (Context) -> d_2 = b_2.b.a()
        val internals = h.c.a.q0.a.a
        val layout = layoutFactory(internals.e(internals.c(ui), 0))
        layout.setAnchorEnabled(true)
        layout.layoutParams = ConstraintLayout.LayoutParams(n.a(), n.b())

        val imageView: ImageView = h.c.a.b_2.Y.d().invoke(internals.e(internals.c(layout), 0))
        // Tagged with AvatarPoseIds.poseImage so code holding the returned layout can find the
        // image by id.
        imageView.id = AvatarPoseIds.poseImage
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        internals.a(layout, imageView)

        val imageParams = ConstraintLayout.LayoutParams(c_2.a(layout), c_2.a(layout))
        imageParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        imageParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        imageParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        imageParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        // H,1:1 makes ConstraintLayout size the height from the width at one to one, so a 120 px
        // wide slot gives a 120 px tall image.
        imageParams.dimensionRatio = "H,1:1"
        n.d(imageParams, p.c(layout.context, 9))
        imageParams.validate()
        imageView.layoutParams = imageParams

        internals.a(ui, layout)
        return layout
    }
}
