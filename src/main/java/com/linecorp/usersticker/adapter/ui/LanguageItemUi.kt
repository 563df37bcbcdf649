/*
 * Builds a single language list row: a fixed-height RelativeLayout with a background drawable and
 * one styled TextView that fills it and shows the language name under the ListIdRes.languageName
 * id.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.linecorp.usersticker.language.DimenRes
import com.linecorp.usersticker.language.DrawableRes
import com.linecorp.usersticker.language.ListIdRes
import com.linecorp.usersticker.language.StyleRes
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin

@Suppress("MagicNumber")
class LanguageItemUi : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>): RelativeLayout {
        return with(ui) {
            relativeLayout {
                // The vertical margin is set on the row's own LayoutParams, so it adds space above
                // and below the fixed-height row instead of shrinking it.
                layoutParams = RelativeLayout.LayoutParams(matchParent, dimen(DimenRes.languageItemHeight)).apply {
                    verticalMargin = dimen(DimenRes.languageItemVerticalMargin)
                }
                setBackgroundResource(DrawableRes.languageItemBackground)
                textView(theme = StyleRes.languageItemText) {
                    id = ListIdRes.languageName
                    // The text fills the row and is centered vertically, so the row's height and
                    // the text style set its placement.
                    gravity = Gravity.CENTER_VERTICAL
                }.lparams(matchParent, matchParent)
            }
        }
    }
}
