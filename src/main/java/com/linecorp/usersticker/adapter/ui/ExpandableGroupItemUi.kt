/*
 * Builds the header row of an expandable group: a title filling the row and a small arrow image at
 * its right edge, both vertically centered. Height, margins, styles and drawables come from the
 * Sellable resource holders. The ids on the title and the arrow let other code find them inside
 * the returned RelativeLayout.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.linecorp.usersticker.sellable.SellableDimens
import com.linecorp.usersticker.sellable.SellableDrawables
import com.linecorp.usersticker.sellable.SellableIds
import com.linecorp.usersticker.sellable.SellableStyles
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView

class ExpandableGroupItemUi : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>): RelativeLayout {
        return with(ui) {
            relativeLayout {
                layoutParams = RelativeLayout.LayoutParams(matchParent, dimen(SellableDimens.groupItemHeight))
                backgroundResource = SellableDrawables.groupItemBackground

                // The title fills the whole row and centers its text vertically, so the row's
                // height decides where the text sits.
                textView(theme = SellableStyles.groupTitleText) {
                    id = SellableIds.groupTitle
                    gravity = Gravity.CENTER_VERTICAL
                }.lparams(matchParent, matchParent) {
                    leftMargin = dimen(SellableDimens.groupItemHorizontalMargin)
                    // Reserves room at the right for the arrow: the arrow's 10dp width, the
                    // arrow's own right margin, and the groupArrowSpacing gap. For example, with a
                    // 16dp margin and an 8dp spacing, the title stops 34dp from the right edge, so
                    // its text never runs under the arrow.
                    rightMargin = dimen(SellableDimens.groupArrowSpacing) + dip(10) +
                            dimen(SellableDimens.groupItemHorizontalMargin)
                }

                imageView {
                    id = SellableIds.groupArrow
                    imageResource = SellableDrawables.groupArrow
                }.lparams(dip(10), dip(9)) {
                    rightMargin = dimen(SellableDimens.groupItemHorizontalMargin)
                    centerVertically()
                    alignParentRight()
                }
            }
        }
    }
}
