/*
 * Builds a LabelLayout with the Anko DSL: an icon pinned to the right and centred vertically, and
 * beside it a column of small label, large label, value, error and notice views. The column is
 * laid out to the left of the icon, so rightIconView has to be created first. Once every lateinit
 * view is set, the builder wires the label handler and the text subscriptions, then runs the
 * caller's init last so it can override any of this.
 */
@file:JvmName("LabelLayoutKt")

package com.linecorp.usersticker.ui.layout

import android.view.View
import android.view.ViewManager
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.linecorp.usersticker.R
import com.linecorp.usersticker.label.LabelText
import com.linecorp.usersticker.view.error.ErrorMessageView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

inline fun ViewManager.labelLayout(
        label: LabelText,
        iconResId: Int = R.drawable.ui_icon_clickcoin,
        displayBottomBorder: Boolean = true,
        smallLabel: LabelText? = null,
        hideIcon: Boolean = false,
        styleRes: Int = R.style.Style_Bold_FontWeight700,
        init: LabelLayout.() -> Unit
): LabelLayout = ankoView({ LabelLayout(it) }, 0) {
    // The layout itself is the container that isEditable enables and disables.
    rootContainer = this
    backgroundColor = ContextCompat.getColor(context, android.R.color.white)
    rightIconView = imageView {
        // A generated id lets the column's leftOf rule refer to this icon.
        id = View.generateViewId()

        visibility = if (hideIcon) {
            // INVISIBLE rather than GONE keeps the icon's space, so the column is the same width
            // whether or not the icon shows.
            View.INVISIBLE
        } else {
            View.VISIBLE
        }

        rightPadding = dimen(R.dimen.ui_dp_10)
        setImageResource(iconResId)
    }.lparams {
        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        addRule(RelativeLayout.CENTER_VERTICAL)
    }

    verticalLayout {
        if (displayBottomBorder) {
            setBackgroundResource(R.drawable.ui_bg_mainstickercreation_border)
        }

        bottomPadding = dimen(R.dimen.ui_dp_10)

        smallTextView = textView(R.style.Style_LabelLayout_SmallLabel) {
            topPadding = dimen(R.dimen.ui_dp_10)
            visibility = View.GONE
        }

        // Starts visible, so the row shows only the large label until the value stream reports
        // otherwise.
        largeTextView = textView(styleRes) {
            topPadding = dip(33)
            bottomPadding = dip(9)
            visibility = View.VISIBLE
        }

        // expose labelLayout handler to set display label
        createLabelHandler(smallTextView, largeTextView)
        // set up the initial label layout
        labelHandler(label, smallLabel)

        valueView = textView(R.style.Style_LabelLayout_Value) {
            topPadding = dip(7)
            visibility = View.GONE
        }

        errorView = ankoView({ ErrorMessageView(it) }, R.style.Style_InstagramLayout_Error) {
            topPadding = dip(11)
            visibility = View.GONE
            setMergeMultiError(true)
        }

        noticeTextView = textView(R.style.Style_Noto_FontWeight500) {
            visibility = View.GONE
        }.lparams {
            topMargin = dip(8)
        }
    }.lparams(width = matchParent, height = wrapContent) {
        leftMargin = dimen(R.dimen.ui_dp_10)
        leftOf(rightIconView)
    }

    // Runs only after valueView and errorView exist, because the subscriptions touch both views.
    subscribeToTextViewChanges()
    init()
}
