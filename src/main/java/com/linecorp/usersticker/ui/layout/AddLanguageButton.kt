/*
 * Builds an outer layout that holds an inner container with an icon followed by the add-language
 * text, then attaches the outer layout to the receiver. Each child is created and added to its
 * parent first, and only then given LinearLayout.LayoutParams. The optional init block runs on the
 * outer layout after its whole subtree is built.
 */
package com.linecorp.usersticker.ui.layout

import android.view.Gravity
import android.view.ViewManager
import android.widget.LinearLayout
import com.linecorp.usersticker.resource.DrawableRes
import com.linecorp.usersticker.resource.StringRes
import com.linecorp.usersticker.resource.ViewIds
import h.c.a.b_2
import h.c.a.c_2
import h.c.a.d0
import h.c.a.n
import h.c.a.p
import h.c.a.q0.a
import h.c.a.s

inline fun ViewManager.addLanguageButton(init: (d0.() -> Unit)? = null): LinearLayout {
    val internals = a.a
    val layout = c_2.t.b().invoke(internals.e(internals.c(this), 0))
    s.b(layout, android.R.color.white)

    val container = c_2.t.b().invoke(internals.e(internals.c(layout), 0))

    val icon = b_2.Y.d().invoke(internals.e(internals.c(container), 0))
    icon.setImageResource(DrawableRes.addLanguageIcon)
    internals.a(container, icon)
    icon.layoutParams = LinearLayout.LayoutParams(p.c(container.context, 15), p.c(container.context, 15)).apply {
        gravity = Gravity.CENTER_VERTICAL
        leftMargin = p.c(container.context, 24)
        rightMargin = p.c(container.context, 6)
    }

    // The text view gets ViewIds.addLanguageText so code outside this builder can look it up; the
    // icon and both containers are created with 0 instead.
    val textView = b_2.Y.g().invoke(internals.e(internals.c(container), ViewIds.addLanguageText))
    s.h(textView, StringRes.addLanguage)
    internals.a(container, textView)
    textView.layoutParams = LinearLayout.LayoutParams(n.a(), n.b()).apply {
        gravity = Gravity.CENTER_VERTICAL
    }

    internals.a(layout, container)
    container.layoutParams = LinearLayout.LayoutParams(n.b(), n.b()).apply {
        topMargin = p.c(layout.context, 16)
        bottomMargin = p.c(layout.context, 24)
        gravity = Gravity.CENTER_VERTICAL
    }

    // init sees the finished subtree but runs before the layout joins the receiver, so its changes
    // are in place before the first attachment.
    init?.invoke(layout)
    internals.a(this, layout)
    return layout
}
