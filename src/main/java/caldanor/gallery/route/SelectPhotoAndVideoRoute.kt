/*
 * Analytics route for the animated-sticker picker, where photos and videos can both be chosen. Its
 * actions object builds click events keyed by route and group name, and only media and next carry
 * parameters.
 */
package caldanor.gallery.route

import analytics2.AnalyticsEvent.Click as ClickEvent
import analytics2.BaseEvent
import analytics2.ImageCountParam
import analytics2.MediaType2 as MediaType
import analytics2.NamedValue
import analytics2.ScreenEvent

internal object SelectPhotoAndVideoRoute: BaseEvent("select_photo_and_video") {
    object SelectPhotoAndVideoGroup: NamedValue("select_photo_and_video") {
        object SelectPhotoAndVideoActions: ScreenEvent(
            SelectPhotoAndVideoRoute.name,
            SelectPhotoAndVideoGroup.name,
        ) {
            fun openCamera(): ClickEvent = createEvent("camera")
            fun clearAll(): ClickEvent = createEvent("clear_all")
            fun close(): ClickEvent = createEvent("close")
            fun delete(): ClickEvent = createEvent("delete")
            fun selectMedia(mediaType: MediaType): ClickEvent = createEvent("media", listOf(mediaType))
            /**
             * listOfNotNull makes a null count send next with an empty parameter list instead of a
             * null entry.
             */
            fun proceedWithImageCount(imageCount: ImageCountParam?): ClickEvent =
                createEvent("next", listOfNotNull(imageCount))
            fun record(): ClickEvent = createEvent("record")
            fun selectAlbums(): ClickEvent = createEvent("select_albums")
            fun showAllAlbums(): ClickEvent = createEvent("show_all_albums")
        }
    }
}
