/*
 * Compares the textLength of the text with maxLength, counting full-width characters as two when
 * shouldCheckFullWidth is set.
 */
package app.sticker.validation

import android.content.Context
import qp.R.string as StringIds

/**
 * Fails when the text is longer than [maxLength]; empty or null text is never too long.
 */
class MaxLengthValidator(
    private val maxLength: Int,
    private val shouldCheckFullWidth: Boolean,
    private val allowEmpty: Boolean,
) : Rule<String?> {

    override var preprocessor: ((String?) -> String?)? = null
    override val violationType: ViolationType
        get() = TooLongViolation(maxLength)

    override fun isValid(item: String?): Boolean {
        // allowEmpty is not read, so null or empty text always passes.
        if (item.isNullOrEmpty()) return true
        // With full-width counting, "あい" counts 4 and fails a maxLength of 3.
        return textLength(item, shouldCheckFullWidth) <= maxLength
    }
}

data class TooLongViolation(val maxLength: Int) : ViolationType {
    override val resId: Int
        get() = StringIds.textTooLongViolation

    override fun getText(context: Context): String = context.getString(resId, maxLength)
}
