/*
 * A violation type showing the contentViolation string; all instances compare equal.
 */
package app.sticker.validation

import qp.R.string as StringIds

class ContentViolation : ViolationType {
    override val resId: Int = StringIds.contentViolation

    override fun equals(other: Any?): Boolean {
        return other is ContentViolation
    }
}
