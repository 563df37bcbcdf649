/*
 * A violation type for the miscViolation string; all instances compare equal.
 */
package app.sticker.validation

import qp.R.string as StringIds

class MiscViolation : ViolationType {
    override val resId: Int = StringIds.miscViolation

    override fun equals(other: Any?): Boolean {
        return other is MiscViolation
    }
}
