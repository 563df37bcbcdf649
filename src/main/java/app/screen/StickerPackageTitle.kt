/*
 * Analytics names for a sticker package title screen, with one page whose button object returns a
 * single "select" click event.
 */
package app.screen

import analytics2.AnalyticsEvent
import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

object StickerPackageTitle : BaseEvent("sticker_package_title") {

    object StickerPackageTitlePage : NamedValue("sticker_package_title") {

        object StickerPackageTitleButtons : ScreenEvent(StickerPackageTitle.name, StickerPackageTitlePage.name) {

            fun selectAction(): AnalyticsEvent.Click = createEvent("select")
        }

    }

}
