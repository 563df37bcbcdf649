/*
 * A violation type for the generalViolation string, read on each access; all instances compare
 * equal.
 */
package app.sticker.validation

import qp.R.string as StringIds

class GeneralViolation : ViolationType {
    override val resId: Int
        get() = StringIds.generalViolation

    override fun equals(other: Any?): Boolean {
        return other is GeneralViolation
    }
}
