/*
 * Builds the sticker preview screen's analytics events. All of them are tied to one screen value
 * and carry the sticker type and the media type as parameters.
 */
package event

import analytics2.AnalyticsEvent
import analytics2.CategoryValue
import analytics2.ImageCountParam
import analytics2.MediaType2
import analytics2.ScreenEvent
import analytics2.StickerType2
import analytics2.StringValue

/** The events of the sticker preview screen: its view, its buttons and its save dialog. */
object StickerPreviewEvent {
    private val screen = StringValue("sticker_preview")

    fun screenView(vehicle: StickerType2, type: MediaType2) = AnalyticsEvent.View(screen, listOf(vehicle, type))

    object Click {
        // Button and SaveConfirm each group their actions under one category: button or
        // save_confirm_dialog.
        object Button : ScreenEvent(screen, CategoryValue("button")) {
            fun back(vehicle: StickerType2, type: MediaType2) = createEvent("back", listOf(vehicle, type))
            fun save(vehicle: StickerType2, type: MediaType2) = createEvent("save", listOf(vehicle, type))
        }
    }

    object Dialog {
        object SaveConfirm : ScreenEvent(screen, CategoryValue("save_confirm_dialog")) {
            fun cancel(vehicle: StickerType2, type: MediaType2) = createEvent("cancel", listOf(vehicle, type))
            /**
             * Only the confirm action also carries the image count.
             */
            fun confirm(vehicle: StickerType2, type: MediaType2, count: ImageCountParam) =
                createEvent("confirm", listOf(vehicle, type, count))
        }
    }
}
