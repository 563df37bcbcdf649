/*
 * Declares analytics actions for the user info screen. Back and save each call createEvent with a
 * fixed string under the outer objects' names.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

@Suppress("UNUSED")
object UserInfoScreen : BaseEvent("user_info") {
    object UserInfoDetailScreen : NamedValue("user_info") {
        object UserInfoDetailActions : ScreenEvent(UserInfoScreen.name, UserInfoDetailScreen.name) {
            fun backAction() = createEvent("back")
            fun saveAction() = createEvent("save")
        }
    }
}
