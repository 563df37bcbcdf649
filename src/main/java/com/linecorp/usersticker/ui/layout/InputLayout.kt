/*
 * Holds the edit text, error view and count view that inputLayout assigns.
 * createInputLayoutValidator passes them, with a validator, to InputLayoutValidator, so call it
 * only after those lateinit fields are set.
 */
package com.linecorp.usersticker.ui.layout

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.linecorp.usersticker.input.validation.InputLayoutValidator
import com.linecorp.usersticker.input.validation.Validator
import com.linecorp.usersticker.ui.widget.ErrorMessageView
import h.c.a.d0

class InputLayout(ctx: Context) : d0(ctx) {
    lateinit var editText: EditText
    lateinit var errorView: ErrorMessageView
    lateinit var textCountView: TextView
    fun createInputLayoutValidator(validator: Validator<in String>): InputLayoutValidator =
        InputLayoutValidator(
            validator,
            this,
            editText,
            errorView
        )

}
