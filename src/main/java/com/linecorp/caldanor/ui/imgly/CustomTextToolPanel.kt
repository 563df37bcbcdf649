/*
 * Extends the editor's text input panel with its own layout, an error field and optional word
 * validation. When the host context is a b_2, attach adds a TextWatcher that hides the error on
 * each edit. It also registers an a_2 object on UiStateMenu that reads the edit text and shows
 * failing results in the error field. Detach clears that registration by passing null.
 */
package com.linecorp.caldanor.ui.imgly

import res.R
import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.creatorsstudio.a_2
import ly.img.android.pesdk.creatorsstudio.b_2
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.TextToolPanel

class CustomTextToolPanel(stateHandler: StateHandler) : TextToolPanel(stateHandler) {

    private lateinit var errorField: TextView

    override fun getLayoutResource(): Int {
        return R.layout.custom_text_tool_panel
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttached(context: Context?, panelView: View) {
        super.onAttached(context, panelView)
        // Returning true consumes every touch that reaches the panel view.
        panelView.setOnTouchListener { _, _ -> true }
        errorField = panelView.requireViewById(R.id.errorField)

        if (context is b_2) {
            initBadWordValidation(context)
        }
    }

    override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
        deinitBadWordValidation()
        return super.onBeforeDetach(panelView, revertChanges)
    }

    private fun initBadWordValidation(validator: b_2) {
        editText.addTextChangedListener( object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Any edit hides the error; only a later failing result shows it again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                errorField.visibility = View.GONE
            }
        })

        stateHandler.m(UiStateMenu::class.java).b0(object : a_2(validator) {
            override fun getTextToBeValidated(): String {
                return editText.text.toString()
            }

            override fun onValidationResult(result: b_2.a_2) {
                // When b() is false, the field shows a() and becomes visible; other results leave
                // it as it is.
                if (!result.b()) {
                    errorField.text = result.a()
                    errorField.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun deinitBadWordValidation() {
        stateHandler.m(UiStateMenu::class.java).b0(null)
    }
}
