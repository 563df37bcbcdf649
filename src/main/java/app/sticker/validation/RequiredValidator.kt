/*
 * Any non-null value counts as an answer, so false or an empty string passes; only null reports
 * RequiredViolation.
 */
package app.sticker.validation

import form.StickerField
import qp.R.string as StringIds

/**
 * Fails when the [assertion] field has no answer (null).
 */
class RequiredValidator(
    val assertion: StickerField,
) : Rule<Any?> {

    override var preprocessor: ((Any?) -> Any?)? = null
    override val violationType: ViolationType
        get() = RequiredViolation(assertion)

    override fun isValid(item: Any?): Boolean = item != null
}

/**
 * Because this is a data class, two violations are equal only when they name the same field.
 */
data class RequiredViolation(val field: StickerField) : ViolationType {
    override val resId: Int
        get() = StringIds.requiredFieldViolation
}
