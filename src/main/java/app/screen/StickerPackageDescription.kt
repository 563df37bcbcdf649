/*
 * Defines the sticker package description screen with one click event, target select, under its
 * page category and the screen's own name.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

object StickerPackageDescription: BaseEvent("sticker_package_description") {

    object StickerPackageDescriptionPage : NamedValue("sticker_package_description") {

        object StickerPackageDescriptionEvents: ScreenEvent(StickerPackageDescription.screen, StickerPackageDescriptionPage.category) {

            fun selectEvent() = createEvent("select")
        }
    }
}
