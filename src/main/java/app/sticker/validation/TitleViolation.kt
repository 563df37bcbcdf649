/*
 * A violation type for the titleViolation string, used by BadWordValidator; all instances compare
 * equal.
 */
package app.sticker.validation

import qp.R.string as StringIds

class TitleViolation : ViolationType {
    override val resId: Int = StringIds.titleViolation

    override fun equals(other: Any?): Boolean {
        return other is TitleViolation
    }
}
