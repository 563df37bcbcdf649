/*
 * Declares analytics actions for the settings screen. Eleven functions each call createEvent with
 * a fixed snake_case string, keyed by the names of the outer settings objects.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

@Suppress("UNUSED")
object SettingsScreen : BaseEvent("settings") {
    object SettingsDetailScreen : NamedValue("settings") {
        object SettingsActions : ScreenEvent(SettingsScreen.name, SettingsDetailScreen.name) {
            fun backAction() = createEvent("back")
            fun userInfoAction() = createEvent("user_info")
            /**
             * This event is separate from DownloadManagementFontScreen, which is declared without
             * any nested actions.
             */
            fun fontDownloadAction() = createEvent("font_download")
            fun obdenexDownloadAction() = createEvent("obdenex_download")
            /**
             * The logged string is "q_and_a", so searches of the analytics data must use that
             * string, not the function name.
             */
            fun qAndAAction() = createEvent("q_and_a")
            fun creatorNameAction() = createEvent("creator_name")
            fun sellingGuidelineAction() = createEvent("selling_guideline")
            fun createGuidelineAction() = createEvent("create_guideline")
            fun reviewGuidelineAction() = createEvent("review_guideline")
            fun appInfoAction() = createEvent("app_info")
            fun logoutAction() = createEvent("logout")
        }
    }
}
