/*
 * Builds the status item view in code: a root with the footer background color and vertically
 * centered children, holding an icon of fixed square size and a text group with a title over a
 * description. Each child gets an id from FooterIds, so those ids are the only way to reach the
 * icon and the two texts once the view exists. Sizes and margins come from DimenRes, and the
 * finished root is returned from createView.
 */
package com.linecorp.usersticker.adapter.ui

import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

import com.linecorp.usersticker.footer.ColorRes
import com.linecorp.usersticker.footer.DimenRes
import com.linecorp.usersticker.footer.FooterIds
import com.linecorp.usersticker.footer.TextStyles

import h.c.a.b_2
import h.c.a.c_2
import h.c.a.e_2
import h.c.a.f_2
import h.c.a.n
import h.c.a.p
import h.c.a.s

class LanviLioStatusItemUi : e_2<ViewGroup> {
    override fun createView(ui: f_2<ViewGroup>): LinearLayout {
        val internals = h.c.a.q0.a.a
        val root = c_2.t.b().invoke(internals.e(internals.c(ui), 0))
        root.layoutParams = LinearLayout.LayoutParams(n.a(), n.b())
        s.a(root, b.i.e.a.d(ui.j(), ColorRes.footerBackground))
        // With centered gravity, the icon and the text group line up on their vertical center when
        // their heights differ.
        root.gravity = Gravity.CENTER_VERTICAL
        val views = b_2.Y
        val icon = views.d().invoke(internals.e(internals.c(root), 0))
        icon.id = FooterIds.icon
        internals.a(root, icon)
        val iconSize = DimenRes.iconSize
        // Width and height both take DimenRes.iconSize, so the icon stays square and changing that
        // one value resizes it both ways.
        val iconParams = LinearLayout.LayoutParams(
            p.a(root.context, iconSize),
            p.a(root.context, iconSize)
        )
        val horizontalMargin = DimenRes.iconHorizontalMargin
        iconParams.leftMargin = p.a(root.context, horizontalMargin)
        iconParams.rightMargin = p.a(root.context, horizontalMargin)
        val verticalMargin = DimenRes.iconVerticalMargin
        iconParams.topMargin = p.a(root.context, verticalMargin)
        iconParams.bottomMargin = p.a(root.context, verticalMargin)
        icon.layoutParams = iconParams
        val textGroup = h.c.a.a.d.a().invoke(internals.e(internals.c(root), 0))
        // A WRAP_CONTENT width with weight 1.0 makes the text group the only weighted child, so it
        // gets all the space the icon and its margins leave.
        textGroup.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, n.b(), 1.0f)
        val title = views.g().invoke(internals.e(internals.c(textGroup), TextStyles.title))
        title.id = FooterIds.title
        internals.a(textGroup, title)
        val titleParams = LinearLayout.LayoutParams(n.a(), n.b())
        titleParams.bottomMargin = p.a(textGroup.context, DimenRes.titleBottomMargin)
        title.layoutParams = titleParams
        val description = views.g().invoke(internals.e(internals.c(textGroup), TextStyles.description))
        description.id = FooterIds.description
        // Capping the description at two lines, with an ellipsis at the end, keeps the item's
        // height bounded for any text length.
        description.maxLines = 2
        description.ellipsize = TextUtils.TruncateAt.END
        internals.a(textGroup, description)
        description.layoutParams = LinearLayout.LayoutParams(n.a(), n.b())
        internals.a(root, textGroup)
        // setPadding takes left, top, right and bottom, so this end padding sits on the right side
        // of the text group.
        textGroup.setPadding(0, 0, p.a(textGroup.context, DimenRes.textEndPadding), 0)
        internals.a(ui, root)
        return root
    }
}
