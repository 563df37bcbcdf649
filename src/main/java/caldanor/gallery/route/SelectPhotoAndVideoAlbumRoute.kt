/*
 * Analytics names for the album screen of the photo-and-video picker; the actions object builds
 * albums and back click events, keyed by the route name and group name, which are the same string.
 */
package caldanor.gallery.route

import analytics2.AnalyticsEvent.Click as ClickEvent
import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

internal object SelectPhotoAndVideoAlbumRoute: BaseEvent("select_photo_and_video_album") {
    object SelectPhotoAndVideoAlbumGroup: NamedValue("select_photo_and_video_album") {
        object SelectPhotoAndVideoAlbumActions: ScreenEvent(
            SelectPhotoAndVideoAlbumRoute.name,
            SelectPhotoAndVideoAlbumGroup.name,
        ) {
            fun openAlbums(): ClickEvent = createEvent("albums")
            fun goBack(): ClickEvent = createEvent("back")
        }
    }
}
