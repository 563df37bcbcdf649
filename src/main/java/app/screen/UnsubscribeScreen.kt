/*
 * Declares the unsubscribe screen's single analytics action. It calls createEvent with
 * "unsubscribe", keyed by the names of the outer objects.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

@Suppress("UNUSED")
object UnsubscribeScreen : BaseEvent("unsubscribe") {
    object UnsubscribeDetailScreen : NamedValue("unsubscribe") {
        object UnsubscribeDetailActions : ScreenEvent(UnsubscribeScreen.name, UnsubscribeDetailScreen.name) {
            fun unsubscribeAction() = createEvent("unsubscribe")
        }
    }
}
