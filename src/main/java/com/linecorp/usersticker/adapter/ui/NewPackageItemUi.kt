/*
 * Builds the "new package" row as a fixed-height RelativeLayout. Its content, an icon followed by
 * a themed label, sits in a wrap-width horizontal LinearLayout centred in the row. Because the
 * inner layout only wraps its children, the icon and text move to the middle together as one group
 * instead of starting at the left edge.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.linecorp.usersticker.stickerres.DrawableIds
import com.linecorp.usersticker.stickerres.LayoutDimens
import com.linecorp.usersticker.stickerres.StickerGroupIds
import com.linecorp.usersticker.stickerres.TextColorRes
import com.linecorp.usersticker.stickerres.ThemeIds
import h.c.a.AnkoComponent
import h.c.a.AnkoContext
import h.c.a.backgroundResource
import h.c.a.dimen
import h.c.a.imageView
import h.c.a.linearLayout
import h.c.a.matchParent
import h.c.a.relativeLayout
import h.c.a.textResource
import h.c.a.themedTextView
import h.c.a.wrapContent

class NewPackageItemUi : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        relativeLayout {
            backgroundResource = DrawableIds.newPackageItemBackground
            lparams(matchParent, dimen(LayoutDimens.rowHeight))

            linearLayout {
                orientation = LinearLayout.HORIZONTAL

                imageView {
                    id = StickerGroupIds.newPackageIcon
                    backgroundResource = DrawableIds.newPackageIcon
                }.lparams {
                    // The margin is applied to the icon inside the centred group, so it widens the
                    // group rather than offsetting it from the row's edge.
                    leftMargin = dimen(LayoutDimens.textStartMargin)
                    gravity = Gravity.CENTER_VERTICAL
                }

                themedTextView(ThemeIds.newPackageText) {
                    id = StickerGroupIds.newPackageText
                    textResource = TextColorRes.newPackage
                    gravity = Gravity.CENTER_VERTICAL
                }.lparams(wrapContent, matchParent)
            }.lparams(wrapContent, dimen(LayoutDimens.rowHeight)) {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
    }
}
