/*
 * Builds an InputLayout whose content area shows a current-count and max-count row above an edit
 * text and a hidden error view, then attaches it to the receiver. Children are added to their
 * parents as they are created, and the three key views are stored on the InputLayout. The caller's
 * init runs before the nested layouts are attached up the tree. After attachment, a subscription
 * on text changes clears the error and rewrites the current count.
 */
@file:JvmName("InputLayoutKt")

package com.linecorp.usersticker.ui.layout

import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.LinearLayout
import com.linecorp.usersticker.extension.getFullWidthAwareLength
import com.linecorp.usersticker.resource.ColorRes
import com.linecorp.usersticker.resource.DimenRes
import com.linecorp.usersticker.resource.DrawableRes
import com.linecorp.usersticker.resource.ListIdRes
import com.linecorp.usersticker.resource.ViewIds
import com.linecorp.usersticker.ui.widget.ErrorMessageView
import h.c.a.b_2
import h.c.a.c_2
import h.c.a.n
import h.c.a.o
import h.c.a.p
import h.c.a.q0.a
import h.c.a.s

inline fun ViewManager.inputLayout(maxCount: Int, hintResId: Int, checkFullWidth: Boolean, inputType: Int, init: InputLayout.() -> Unit): InputLayout {
    val internals = a.a
    val layout = InputLayout(internals.e(internals.c(this), 0))
    layout.layoutParams = LinearLayout.LayoutParams(n.a(), n.a())
    layout.orientation = LinearLayout.VERTICAL
    s.a(layout, b.i.e.a.d(layout.context, ColorRes.inputBackground))

    val input = c_2.t.e().invoke(internals.e(internals.c(layout), 0))
    val contentLayout = h.c.a.a.d.a().invoke(internals.e(internals.c(input), 0))
    o.i(contentLayout, p.c(contentLayout.context, 39))
    o.d(contentLayout, p.a(contentLayout.context, DimenRes.inputHorizontalPadding))

    val linearLayout = c_2.t.b().invoke(internals.e(internals.c(contentLayout), 0))
    linearLayout.layoutParams = LinearLayout.LayoutParams(n.a(), n.b())
    linearLayout.gravity = Gravity.CENTER_VERTICAL
    linearLayout.orientation = LinearLayout.HORIZONTAL

    val a_header = b_2.Y.g().invoke(internals.e(internals.c(linearLayout), ViewIds.inputTextCount))
    internals.a(linearLayout, a_header)
    layout.textCountView = a_header

    val a_imgStar = b_2.Y.d().invoke(internals.e(internals.c(linearLayout), 0))
    s.e(a_imgStar, DrawableRes.inputCountSeparator)
    internals.a(linearLayout, a_imgStar)
    val imgStarParams = LinearLayout.LayoutParams(n.b(), n.a())
    n.c(imgStarParams, p.c(linearLayout.context, 4))
    a_imgStar.layoutParams = imgStarParams

    val a_text = b_2.Y.g().invoke(internals.e(internals.c(linearLayout), ViewIds.inputMaxCount))
    // The maximum is written once here; only the current count changes later.
    a_text.text = maxCount.toString()
    internals.a(linearLayout, a_text)
    internals.a(contentLayout, linearLayout)

    val editText = b_2.Y.b().invoke(internals.e(internals.c(contentLayout), ViewIds.inputEditText))
    // This is the id the EditText keeps, whatever id the creation call gave it, so lookups must
    // use ListIdRes.inputEditText.
    editText.id = ListIdRes.inputEditText
    // Zero keeps the EditText's default input type, and a hint resource of 0 likewise leaves no
    // hint.
    if (inputType != 0) {
        editText.inputType = inputType
    }
    editText.background = null
    if (hintResId != 0) {
        s.c(editText, hintResId)
    }
    internals.a(contentLayout, editText)
    val editTextParams = LinearLayout.LayoutParams(n.a(), n.b())
    o.h(contentLayout, p.c(contentLayout.context, 12))
    editText.layoutParams = editTextParams
    layout.editText = editText

    val errorView = ErrorMessageView(internals.e(internals.c(contentLayout), ViewIds.inputErrorView))
    errorView.visibility = View.GONE
    errorView.layoutParams = LinearLayout.LayoutParams(n.a(), n.b()).apply {
        topMargin = p.c(errorView.context, 12)
    }
    internals.a(contentLayout, errorView)
    layout.errorView = errorView

    // init runs after editText and errorView are assigned, so it may call
    // createInputLayoutValidator, but before the layout is attached.
    init(layout)

    internals.a(input, contentLayout)
    internals.a(layout, input)
    internals.a(this, layout)

    // Clear the error and refresh the character count whenever the text changes.
    c.f.a.i.a.a(c.d.a.b.a.a(layout.editText), layout)
        .subscribe { event ->
            val editable = event.a()
            // Null text is ignored, which leaves the error and the count unchanged.
            if (editable != null) {
                layout.errorView.clearError()
                val count = if (checkFullWidth) {
                    getFullWidthAwareLength(editable.toString())
                } else {
                    // Counts code points, not UTF-16 units, so an emoji counts as 1 even though
                    // its length is 2.
                    editable.toString().codePointCount(0, editable.length)
                }
                layout.textCountView.text = count.toString()
            }
        }
    return layout
}
