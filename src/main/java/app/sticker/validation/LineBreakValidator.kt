/*
 * Passes null text, and any text when allowLineBreaks is set; otherwise it reports
 * LineBreakViolation.
 */
package app.sticker.validation

import qp.R.string as StringIds

/**
 * Fails when the text holds a line break, unless [allowLineBreaks].
 */
class LineBreakValidator(
    private val allowLineBreaks: Boolean = false,
) : Rule<String?> {

    override var preprocessor: ((String?) -> String?)? = null
    override val violationType: ViolationType
        get() = LineBreakViolation()

    override fun isValid(item: String?): Boolean {
        // Either character alone fails, so both "a\r\nb" and "a\rb" are rejected.
        return allowLineBreaks || item == null || (!item.contains('\n') && !item.contains('\r'))
    }
}

class LineBreakViolation : ViolationType {
    override val resId: Int = StringIds.lineBreakViolation

    override fun equals(other: Any?): Boolean = other is LineBreakViolation

    override fun hashCode(): Int = LineBreakViolation::class.hashCode()
}
