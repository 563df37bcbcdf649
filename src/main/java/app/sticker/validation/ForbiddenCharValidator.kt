/*
 * Rejects text that contains a supplementary code point, an OTHER_SYMBOL character, or a control
 * character other than \n or \r.
 */
package app.sticker.validation

import qp.R.string as StringIds

/**
 * Fails when the text holds emoji, pictographs or control characters (line breaks are left to
 * LineBreakValidator).
 */
class ForbiddenCharValidator : Rule<String?> {

    override var preprocessor: ((String?) -> String?)? = null
    override val violationType: ViolationType
        get() = ForbiddenCharViolation()

    override fun isValid(item: String?): Boolean {
        if (item == null) return true
        // The check works on code points, so a surrogate pair is tested as one character. An emoji
        // outside the BMP fails, and so does a tab (0x09).
        return item.codePoints().noneMatch { codePoint ->
            Character.isSupplementaryCodePoint(codePoint) ||
                Character.getType(codePoint) == Character.OTHER_SYMBOL.toInt() ||
                (Character.isISOControl(codePoint) && codePoint != '\n'.code && codePoint != '\r'.code)
        }
    }
}

class ForbiddenCharViolation : ViolationType {
    override val resId: Int = StringIds.forbiddenCharViolation

    /**
     * All instances are equal, so violations compare by type only.
     */
    override fun equals(other: Any?): Boolean = other is ForbiddenCharViolation

    override fun hashCode(): Int = ForbiddenCharViolation::class.hashCode()
}
