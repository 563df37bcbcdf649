package app.sticker.validation

import qp.R.string as StringIds

/**
 * Fails when the text holds a character outside printable ASCII (letters, digits, symbols, space).
 */
class CharsetValidator : Rule<String?> {

    override var preprocessor: ((String?) -> String?)? = null
    override val violationType: ViolationType
        get() = CharsetViolation()

    override fun isValid(item: String?): Boolean {
        if (item == null) return true
        return item.all { it in ' '..'~' }
    }
}

class CharsetViolation : ViolationType {
    override val resId: Int = StringIds.charsetViolation

    override fun equals(other: Any?): Boolean = other is CharsetViolation

    override fun hashCode(): Int = CharsetViolation::class.hashCode()
}
