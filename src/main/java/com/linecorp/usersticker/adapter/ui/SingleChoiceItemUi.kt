/*
 * Builds the row for a list item where only one choice is selected: a themed text label filling
 * the row, with a check mark over its right end. Unlike the multi-choice row, the outer margin is
 * set on the row itself, and the check mark carries no margin of its own, so it touches the row's
 * right edge.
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
import h.c.a.dimen
import h.c.a.dip
import h.c.a.imageResource
import h.c.a.margin
import h.c.a.matchParent
import h.c.a.q0.AnkoInternals
import h.c.a.relativeLayout
import h.c.a.themedTextView

internal class SingleChoiceItemUi : AnkoComponent<ViewGroup> {
    /** 単数選択可能なaction list itemのui */
    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        relativeLayout {
            lparams(matchParent, dimen(DimenRes.itemHeight)) {
                // One itemHorizontalMargin value applies on every side of the row, including top
                // and bottom.
                margin = dimen(DimenRes.itemHorizontalMargin)
            }
            setBackgroundResource(DrawableRes.singleChoiceItemBackground)

            themedTextView(TextStyles.singleChoiceText) {
                id = ListIdRes.singleChoiceText
                gravity = Gravity.CENTER_VERTICAL
            }.lparams(matchParent, matchParent) {
                val checkMarkRightMargin = dimen(DimenRes.checkMarkSpacing)
                // Reserves room for the 21dp-wide check mark plus the spacing; e.g. at density 2
                // with 12px spacing, 12 + 42 = 54px.
                rightMargin = checkMarkRightMargin + dip(CHECK_MARK_WIDTH)
            }

            // Created and attached by hand because CheckMarkView has no DSL builder; the 0 theme
            // leaves the context unwrapped.
            CheckMarkView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                id = ListIdRes.checkMark
                imageResource = DrawableRes.singleChoiceCheckMark
            }.also {
                AnkoInternals.addView(this, it)
            }.lparams(dip(CHECK_MARK_WIDTH), dip(CHECK_MARK_HEIGHT)) {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
        }
    }

    private companion object {
        const val CHECK_MARK_WIDTH = 21
        const val CHECK_MARK_HEIGHT = 16
    }
}
