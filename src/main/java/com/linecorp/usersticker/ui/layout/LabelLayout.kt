/*
 * Holds the views of a labelled form row and switches them between a label-only state and a state
 * that shows a value. A builder assigns the lateinit views, then calls createLabelHandler and
 * subscribeToTextViewChanges; reading any of these members before that throws. The value view's
 * text stream decides which label shows, and the error view's stream decides whether the error
 * view itself shows.
 */
package com.linecorp.usersticker.ui.layout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.linecorp.usersticker.extension.subscribeTextEmptyChanges
import com.linecorp.usersticker.label.LabelText
import com.linecorp.usersticker.view.error.ErrorMessageView
import io.reactivex.rxjava3.disposables.Disposable
import org.jetbrains.anko._RelativeLayout

class LabelLayout(ctx: Context) : _RelativeLayout(ctx) {
    lateinit var errorView: ErrorMessageView
    lateinit var noticeTextView: TextView
    lateinit var largeTextView: TextView
    lateinit var smallTextView: TextView
    lateinit var rightIconView: ImageView
    lateinit var rootContainer: ViewGroup
    lateinit var valueView: TextView
    /**
     * True when the value has text, or when the whole row is GONE, so a hidden row never blocks
     * validation.
     */
    val isValid: Boolean
        get() = valueView.text.isNotEmpty() || visibility == View.GONE
    var isEditable: Boolean = true
        set(value) {
            if (value) {
                rootContainer.isEnabled = true
                rightIconView.visibility = View.VISIBLE
            } else {
                rootContainer.isEnabled = false
                rightIconView.visibility = View.GONE
            }

            field = value
        }
    lateinit var labelHandler: (LabelText, LabelText?) -> Unit
    private var errorViewDisposable: Disposable? = null
    private var valueViewDisposable: Disposable? = null

    fun createLabelHandler(smallLabelTextView: TextView, largeLabelTextView: TextView) {
        // When smallLabel is null, both text views show label, so ("Name", null) puts "Name" in
        // both.
        labelHandler = { label: LabelText, smallLabel: LabelText? ->
            smallLabelTextView.text = smallLabel?.resolve(context) ?: label.resolve(context)
            largeLabelTextView.text = label.resolve(context)
        }
    }

    fun subscribeToTextViewChanges() {
        // Every change clears the shown error; a true flag shows only the large label, and false
        // shows the small label with the value under it.
        valueViewDisposable = valueView.subscribeTextEmptyChanges(valueViewDisposable) {
            errorView.clearError()
            val isValid = it

            if (isValid) {
                smallTextView.visibility = View.GONE
                largeTextView.visibility = View.VISIBLE
                valueView.visibility = View.GONE
            } else {
                smallTextView.visibility = View.VISIBLE
                largeTextView.visibility = View.GONE
                valueView.visibility = View.VISIBLE
            }
        }

        errorViewDisposable = errorView.subscribeTextEmptyChanges(errorViewDisposable) {
            errorView.visibility = if (it) View.GONE else View.VISIBLE
        }
    }
}
