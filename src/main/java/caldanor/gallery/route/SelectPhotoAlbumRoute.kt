/*
 * Names the album screen of the photo picker for analytics; its actions object builds click events
 * for opening albums and going back under this route and group.
 */
package caldanor.gallery.route

import analytics2.AnalyticsEvent.Click as ClickEvent
import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

internal object SelectPhotoAlbumRoute: BaseEvent("select_photo_album") {
    object SelectPhotoAlbumGroup: NamedValue("select_photo_album") {
        object SelectPhotoAlbumActions: ScreenEvent(SelectPhotoAlbumRoute.name, SelectPhotoAlbumGroup.name) {
            fun openAlbums(): ClickEvent = createEvent("albums")
            fun goBack(): ClickEvent = createEvent("back")
        }
    }
}
