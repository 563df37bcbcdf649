/*
 * Defines the analytics events for the sticker package agreement screen and its three release
 * dialogs. The dialog groups and StickerPackageAgreementEvents build click events from a fixed
 * target name, using StickerPackageAgreement.screen and their own category. ReviewRequestEvents
 * uses the same screen and category as StickerPackageAgreementEvents but extends
 * ScreenActionEvent. It produces a custom event keyed by a UserAction, with sticker counts
 * attached.
 */
package app.screen

import analytics2.AnalyticsEvent
import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenActionEvent
import analytics2.ScreenEvent
import analytics2.StickerCountParam
import analytics2.StickerWithAdjustmentCountParam
import analytics2.StickerWithBrushCountParam
import analytics2.StickerWithFilterCountParam
import analytics2.StickerType2
import analytics2.UserAction
import app.extension.toRenderType
import com.linecorp.caldanor.model.StickerType

object StickerPackageAgreement: BaseEvent("sticker_package_agreement") {

    object AutoReleaseNotPublicDialog : NamedValue("autorelease_not_public_dialog") {

        object AutoReleaseNotPublicEvents: ScreenEvent(StickerPackageAgreement.screen, AutoReleaseNotPublicDialog.category) {

            fun cancelEvent() = createEvent("cancel")
            fun requestEvent() = createEvent("request")
        }
    }

    object AutoReleasePublicDialog : NamedValue("autorelease_public_dialog") {

        object AutoReleasePublicEvents: ScreenEvent(StickerPackageAgreement.screen, AutoReleasePublicDialog.category) {

            fun cancelEvent() = createEvent("cancel")
            fun requestEvent() = createEvent("request")
        }
    }

    object SelfReleaseRequestDialog : NamedValue("selfrelease_request_dialog") {

        object SelfReleaseRequestEvents: ScreenEvent(StickerPackageAgreement.screen, SelfReleaseRequestDialog.category) {

            fun cancelEvent() = createEvent("cancel")
            fun requestEvent() = createEvent("request")
        }
    }

    object StickerPackageAgreementScreen : NamedValue("sticker_package_agreement") {
        object StickerPackageAgreementEvents: ScreenEvent(StickerPackageAgreement.screen, StickerPackageAgreementScreen.category) {

            fun backEvent() = createEvent("back")
            /**
             * Takes an already converted StickerType2, so callers map the sticker type themselves
             * instead of going through a StickerEventBase helper.
             */
            fun requestEvent(
                stickerTypeParam: StickerType2
            ) = createEvent("request", listOf(stickerTypeParam))
        }

        object ReviewRequestEvents: ScreenActionEvent(StickerPackageAgreement.screen, StickerPackageAgreementScreen.category) {
            fun requestPackageReviewEvent(
                stickerType: StickerType,
                stickerCount: Int,
                stickerWithBrushCount: Int,
                stickerWithAdjustmentCount: Int,
                stickerWithFilterCount: Int
            ): AnalyticsEvent.Custom {
                // The parameter list is ordered as the result of toRenderType, then the total
                // count, then the brush, adjustment and filter counts. No count is checked, so a
                // package of 24 stickers with 3, 0 and 5 in those groups passes 24, 3, 0 and 5 in
                // that order.
                return createEvent(
                    UserAction.REQUEST_PACKAGE_REVIEW, listOf(
                        stickerType.toRenderType(),
                        StickerCountParam(stickerCount),
                        StickerWithBrushCountParam(stickerWithBrushCount),
                        StickerWithAdjustmentCountParam(stickerWithAdjustmentCount),
                        StickerWithFilterCountParam(stickerWithFilterCount)
                    )
                )
            }
        }
    }
}
