/*
 * Compares the textLength of the text with minLength, counting full-width characters as two when
 * shouldCheckFullWidth is set.
 */
package app.sticker.validation

import android.content.Context
import qp.R.string as StringIds

/**
 * Fails when the text is shorter than [minLength]; empty or null text passes only with
 * [allowEmpty].
 */
class MinLengthValidator(
    private val minLength: Int,
    private val shouldCheckFullWidth: Boolean,
    private val allowEmpty: Boolean,
) : Rule<String?> {

    override var preprocessor: ((String?) -> String?)? = null
    override val violationType: ViolationType
        get() = TooShortViolation(minLength)

    override fun isValid(item: String?): Boolean {
        // For empty or null text, allowEmpty alone decides the result, before any length is
        // counted.
        if (item.isNullOrEmpty()) return allowEmpty
        // "あ" counts 2 and passes a minLength of 2 with full-width counting; without it, "あ"
        // counts 1 and fails.
        return textLength(item, shouldCheckFullWidth) >= minLength
    }
}

data class TooShortViolation(val minLength: Int) : ViolationType {
    override val resId: Int
        get() = StringIds.textTooShortViolation

    override fun getText(context: Context): String = context.getString(resId, minLength)
}
