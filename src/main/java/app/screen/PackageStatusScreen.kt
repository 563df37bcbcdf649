/*
 * Declares analytics actions for the package status screen. Each function calls createEvent with a
 * fixed action string. Release, schedule and cancel-schedule also attach the sticker type,
 * converted by toRenderType, as their only parameter.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent
import app.extension.toRenderType
import com.linecorp.caldanor.model.StickerType

@Suppress("UNUSED")
object PackageStatusScreen : BaseEvent("package_status") {
    object PackageStatusDetailScreen : NamedValue("package_status") {
        object PackageStatusActions : ScreenEvent(PackageStatusScreen.name, PackageStatusDetailScreen.name) {
            fun backAction() = createEvent("back")
            fun releaseAction(stickerType: StickerType) =
                createEvent("release", listOf(stickerType.toRenderType()))

            fun scheduleAction(stickerType: StickerType) =
                createEvent("schedule", listOf(stickerType.toRenderType()))

            fun storeAction() = createEvent("store")
            /**
             * The logged string is "re_submit", with an underscore that the function name lacks.
             */
            fun resubmitAction() = createEvent("re_submit")
            fun shareAction() = createEvent("share")
            fun cancelScheduleAction(stickerType: StickerType) =
                createEvent("cancel_schedule", listOf(stickerType.toRenderType()))

            fun confirmRejectMessageAction() = createEvent("confirm_reject_message")
        }
    }
}
