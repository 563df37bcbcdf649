/*
 * Defines the analytics click events for the sticker package detail screen, covering two dialogs
 * and the main detail page. Each events object here passes StickerPackageDetail.screen with its
 * own category. Each function creates a parameterless event from a fixed target name.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

object StickerPackageDetail: BaseEvent("sticker_package_detail") {

    // < Package details screen > Confirm discard popup
    object ConfirmDiscardDialog : NamedValue("confirm_discard_dialog") {

        object ConfirmDiscardDialogEvents : ScreenEvent(StickerPackageDetail.screen, ConfirmDiscardDialog.category) {

            fun cancelEvent() = createEvent("cancel")
            fun deleteEvent() = createEvent("delete")
        }
    }

    object SellInfoPurchaseRequiredDialog : NamedValue("sell_info_purchase_required_dialog") {

        /**
         * cancelEvent has the same target name as in ConfirmDiscardDialogEvents, so only the
         * category separates the two.
         */
        object SellInfoPurchaseRequiredEvents : ScreenEvent(StickerPackageDetail.screen, SellInfoPurchaseRequiredDialog.category) {

            fun cancelEvent() = createEvent("cancel")
            fun okEvent() = createEvent("ok")
        }
    }

    object StickerPackageDetailScreen : NamedValue("sticker_package_detail") {

        /**
         * Each function is one fixed target under a single category, and none of them accepts a
         * name or parameters. A new target therefore needs a new function here.
         */
        object StickerPackageDetailEvents : ScreenEvent(StickerPackageDetail.screen, StickerPackageDetailScreen.category) {

            fun aiUsageEvent() = createEvent("ai_usage")
            fun autoReleaseEvent() = createEvent("auto_release")
            fun backEvent() = createEvent("back")
            fun characterCategoryEvent() = createEvent("character_category")
            fun closeEvent() = createEvent("close")
            fun copyrightEvent() = createEvent("copyright")
            fun descriptionEvent() = createEvent("description")
            fun mediaUsageEvent() = createEvent("media_usage")
            fun nextEvent() = createEvent("next")
            fun premiumEvent() = createEvent("premium")
            fun priceEvent() = createEvent("price")
            fun privateEvent() = createEvent("private")
            fun revenueShareEvent() = createEvent("revenue_share")
            fun salesAreaEvent() = createEvent("sales_area")
            fun tasteCategoryEvent() = createEvent("taste_category")
            fun titleEvent() = createEvent("title")
        }
    }
}
