/*
 * Declares the analytics events for the sticker preview screen and its dialog, built through
 * StickerEventGroup so each click leads with the sticker type and, when given, the media type. The
 * view event applies the same rule directly with listOfNotNull.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.ImageCountParam
import analytics2.MediaType2
import analytics2.NamedValue
import analytics2.StickerType2
import analytics2.StickerUsage

internal object StickerPreviewScreen : BaseEvent("sticker_preview") {

    object StickerPreviewSection : NamedValue("sticker_preview") {

        object StickerPreviewEvents : StickerEventGroup(StickerPreviewScreen.name, StickerPreviewSection.name) {

            fun onBack(stickerTypeEventParam: StickerType2, mediaTypeEventParam: MediaType2? = null) = createEvent(
                stickerTypeEventParam = stickerTypeEventParam,
                mediaTypeEventParam = mediaTypeEventParam,
                targetName = "back"
            )

            /**
             * The sticker type is fixed to ANIMATED here, so callers choose only the media type,
             * which may be left out.
             */
            fun onSticker(mediaTypeEventParam: MediaType2? = null) = createEvent(
                stickerTypeEventParam = StickerType2.ANIMATED,
                mediaTypeEventParam = mediaTypeEventParam,
                targetName = "sticker"
            )

            /**
             * Unlike onBack, the media type is required here, so it always appears in the params.
             */
            fun onSave(stickerTypeEventParam: StickerType2, mediaTypeEventParam: MediaType2) = createEvent(
                stickerTypeEventParam = stickerTypeEventParam,
                mediaTypeEventParam = mediaTypeEventParam,
                targetName = "save"
            )
        }
    }

    object StickerPreviewDialogSection : NamedValue("sticker_preview_dialog") {

        object StickerPreviewDialogEvents : StickerEventGroup(StickerPreviewScreen.name, StickerPreviewDialogSection.name) {

            fun onCancel(stickerTypeEventParam: StickerType2, mediaTypeEventParam: MediaType2) = createEvent(
                stickerTypeEventParam = stickerTypeEventParam,
                mediaTypeEventParam = mediaTypeEventParam,
                targetName = "cancel"
            )

            /**
             * Params come out as sticker type, media type, image count and then whatever
             * buildParams returns; a null stickerFeatures adds nothing after the count.
             */
            fun onSave(
                stickerTypeEventParam: StickerType2,
                mediaTypeEventParam: MediaType2,
                imageCount: ImageCountParam,
                stickerFeatures: StickerUsage?,
            ) = createEvent(
                stickerTypeEventParam = stickerTypeEventParam,
                mediaTypeEventParam = mediaTypeEventParam,
                targetName = "save",
                eventParams = listOf(imageCount) + (stickerFeatures?.buildParams() ?: listOf())
            )
        }
    }

    /**
     * A null media type is dropped, leaving the sticker type as the only param.
     */
    fun openStickerPreview(stickerTypeEventParam: StickerType2, mediaTypeEventParam: MediaType2?) = viewEvent(
        listOfNotNull(stickerTypeEventParam, mediaTypeEventParam)
    )
}
