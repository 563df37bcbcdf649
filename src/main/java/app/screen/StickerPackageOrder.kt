/*
 * Analytics names for a sticker package order screen: an order page with next and close clicks,
 * and a discard-confirmation dialog with delete and cancel clicks.
 */
package app.screen

import analytics2.AnalyticsEvent
import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

object StickerPackageOrder : BaseEvent("sticker_package_order") {

    object StickerPackageOrderPage : NamedValue("sticker_package_order") {

        object StickerPackageOrderButtons : ScreenEvent(StickerPackageOrder.name, StickerPackageOrderPage.name) {

            fun nextAction(): AnalyticsEvent.Click = createEvent("next")

            fun closeAction(): AnalyticsEvent.Click = createEvent("close")
        }

    }

    object ConfirmDiscardDialog : NamedValue("confirm_discard_dialog") {

        /**
         * Uses the same base event name as the order page, but pairs it with the dialog's name
         * instead of the page's.
         */
        object ConfirmDiscardButtons : ScreenEvent(StickerPackageOrder.name, ConfirmDiscardDialog.name) {

            fun deleteAction(): AnalyticsEvent.Click = createEvent("delete")

            fun cancelAction(): AnalyticsEvent.Click = createEvent("cancel")
        }
    }

}
