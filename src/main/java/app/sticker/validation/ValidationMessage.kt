/*
 * Violation for a blocked email domain, and every instance equals every other.
 */
package app.sticker.validation

import strings.R.string as StringIds

class ValidationMessage : ViolationType {
    override val resId: Int
        get() = StringIds.blockedEmailDomain

    override fun equals(other: Any?): Boolean = other is ValidationMessage
}
