/*
 * Defines the analytics click events for the splash screen. Each function builds an event from the
 * splash screen name, the page category and a fixed target name, with no extra parameters.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

object SplashScreen: BaseEvent("splash") {

    object SplashScreenPage : NamedValue("splash") {

        object SplashScreenEvents: ScreenEvent(SplashScreen.screen, SplashScreenPage.category) {

            fun lineLoginEvent() = createEvent("line_login")
            fun privacyPolicyEvent() = createEvent("privacy_policy")
            fun termsOfConditionEvent() = createEvent("terms_of_condition")
            fun webLoginEvent() = createEvent("web_login")
        }
    }
}
