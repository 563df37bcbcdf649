/*
 * Builds the row view for a list item that can be checked alongside others: a full-width text
 * label with a check mark pinned to the right edge. Both children are found later by their
 * ListIdRes ids. The text's right margin reserves the width the check mark and its surrounding
 * margins take up, so the label never runs under the mark.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.linecorp.usersticker.listres.DimenRes
import com.linecorp.usersticker.listres.DrawableRes
import com.linecorp.usersticker.listres.ListIdRes
import com.linecorp.usersticker.listres.TextStyles
import com.linecorp.usersticker.view.widget.CheckMarkView
import h.c.a.AnkoComponent
import h.c.a.AnkoContext
import h.c.a.backgroundResource
import h.c.a.dimen
import h.c.a.dip
import h.c.a.imageResource
import h.c.a.margin
import h.c.a.matchParent
import h.c.a.q0.AnkoInternals
import h.c.a.relativeLayout
import h.c.a.themedTextView

internal class MultiChoiceItemUi : AnkoComponent<ViewGroup> {
    /** 複数選択可能なaction list itemのui */
    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        relativeLayout {
            lparams(matchParent, dimen(DimenRes.itemHeight))
            backgroundResource = DrawableRes.multiChoiceItemBackground
            themedTextView(TextStyles.multiChoiceText) {
                id = ListIdRes.multiChoiceText
                gravity = Gravity.CENTER_VERTICAL
            }.lparams(matchParent, matchParent) {
                leftMargin = dimen(DimenRes.itemHorizontalMargin)
                val checkMarkRightMargin = dimen(DimenRes.checkMarkSpacing)
                // Reserved space is the spacing, plus the check mark width, plus the horizontal
                // margin the check mark keeps from the edge; e.g. at density 2 with 10px spacing
                // and a 16px margin, 10 + 44 + 16 = 70px.
                rightMargin = checkMarkRightMargin + dip(CHECK_MARK_WIDTH) + dimen(DimenRes.itemHorizontalMargin)
            }

            // CheckMarkView has no DSL builder here, so it is built with the layout's context,
            // where theme 0 adds no wrapper. addView then attaches it to the row by hand.
            CheckMarkView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                id = ListIdRes.checkMark
                imageResource = DrawableRes.multiChoiceCheckMark
            }.also {
                AnkoInternals.addView(this, it)
            }.lparams(dip(CHECK_MARK_WIDTH), dip(CHECK_MARK_HEIGHT)) {
                // This margin applies on every side, which is why the text's reserved space
                // includes it once more.
                margin = dimen(DimenRes.itemHorizontalMargin)
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
        }
    }

    private companion object {
        const val CHECK_MARK_WIDTH = 22
        const val CHECK_MARK_HEIGHT = 22
    }
}
