/*
 * Creates an AvatarErrorView that starts hidden, centers a description text above a reload button,
 * and adds it to the receiver ViewGroup. Both children are stored in the view's lateinit fields,
 * so callers can wire the button and change the text. The view stays GONE until a caller changes
 * its visibility.
 */
@file:JvmName("AvatarErrorViewKt")

package com.linecorp.usersticker.ui.layout

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.linecorp.usersticker.R
import com.linecorp.usersticker.R.color as AvatarColors
import com.linecorp.usersticker.R.dimen as DimenRes
import com.linecorp.usersticker.R.id as AvatarErrorIds

inline fun ViewGroup.avatarErrorView(noinline init: (AvatarErrorView.() -> Unit)? = null): AvatarErrorView {
    val view = AvatarErrorView(context)
    // Converts dp to pixels by multiplying by the display density and truncating; for example, 224
    // at density 2.75 gives 616 px.
    val dip = { value: Int -> (value * view.resources.displayMetrics.density).toInt() }

    view.visibility = View.GONE
    view.setBackgroundColor(ContextCompat.getColor(view.context, AvatarColors.avatarErrorBackground))
    view.gravity = Gravity.CENTER
    view.orientation = LinearLayout.VERTICAL

    val descriptionTextView = TextView(view.context)
    descriptionTextView.id = AvatarErrorIds.avatarErrorDescription
    descriptionTextView.setText(R.string.avatarErrorDescription)
    view.addView(descriptionTextView)
    val descriptionParams = LinearLayout.LayoutParams(dip(224), WRAP_CONTENT)
    descriptionParams.topMargin = dip(8)
    // Sets only the horizontal padding to 48dp and keeps the existing top and bottom padding.
    view.setPadding(dip(48), view.paddingTop, dip(48), view.paddingBottom)
    descriptionTextView.layoutParams = descriptionParams
    view.descriptionTextView = descriptionTextView

    val reloadButton = Button(view.context)
    reloadButton.id = AvatarErrorIds.avatarErrorReloadButton
    reloadButton.setBackgroundResource(AvatarColors.reloadButtonBackground)
    reloadButton.setText(R.string.reload)
    reloadButton.setPadding(dip(24), dip(14), dip(24), dip(14))
    view.addView(reloadButton)
    val reloadButtonParams = LinearLayout.LayoutParams(
        WRAP_CONTENT,
        view.resources.getDimensionPixelSize(DimenRes.reloadButtonHeight)
    )
    reloadButtonParams.topMargin = dip(24)
    reloadButton.layoutParams = reloadButtonParams
    view.reloadButton = reloadButton

    // init runs after both fields are set, so it may use reloadButton and descriptionTextView, and
    // it runs before addView.
    init?.invoke(view)
    addView(view)
    return view
}
