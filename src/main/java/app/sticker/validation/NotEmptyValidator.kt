package app.sticker.validation

import qp.R.string as StringIds

/**
 * Fails when the text is made of white space only; null or empty text is left to the length rules.
 */
class NotEmptyValidator : Rule<String?> {

    override var preprocessor: ((String?) -> String?)? = null
    override val violationType: ViolationType
        get() = BlankTextViolation()

    override fun isValid(item: String?): Boolean {
        return item.isNullOrEmpty() || item.isNotBlank()
    }
}

class BlankTextViolation : ViolationType {
    override val resId: Int = StringIds.blankTextViolation

    override fun equals(other: Any?): Boolean = other is BlankTextViolation

    override fun hashCode(): Int = BlankTextViolation::class.hashCode()
}
