/*
 * Defines the analytics click events for the sticker package main image screen, covering a discard
 * confirmation dialog and the page itself. Each events object pairs StickerPackageMainImage.screen
 * with its group's category.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

/**
 * sticker_package_main_image
 */
object StickerPackageMainImage : BaseEvent("sticker_package_main_image") {

    /**
     * confirm_discard_dialog
     */
    object ConfirmMainImageDiscardDialog : NamedValue("confirm_discard_dialog") {

        /**
         * StickerPackageDetail.ConfirmDiscardDialog also uses the category string
         * confirm_discard_dialog. Only the different screen value separates these cancel and
         * delete events from those.
         */
        object ConfirmMainImageDiscardEvents: ScreenEvent(StickerPackageMainImage.screen, ConfirmMainImageDiscardDialog.category) {

            fun cancelEvent() = createEvent("cancel")
            fun deleteEvent() = createEvent("delete")
        }
    }

    /**
     * sticker_package_main_image
     */
    object StickerPackageMainImagePage : NamedValue("sticker_package_main_image") {

        /**
         * StickerPackageMainImageEvents
         */
        object StickerPackageMainImageEvents: ScreenEvent(StickerPackageMainImage.screen, StickerPackageMainImagePage.category) {

            fun backEvent() = createEvent("back")
            fun closeEvent() = createEvent("close")
            fun nextEvent() = createEvent("next")
        }
    }
}
