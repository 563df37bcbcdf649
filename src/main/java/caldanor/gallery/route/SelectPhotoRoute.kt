/*
 * Defines the analytics names for the static-sticker photo picker: a screen view event and the
 * click actions, each built through the ScreenEvent base with this route's and group's names.
 * Actions scoped to a package turn an optional package id into a PackageIdParam list, and next
 * also appends the image count.
 */
package caldanor.gallery.route

import analytics2.AnalyticsEvent.Click as ClickEvent
import analytics2.AnalyticsEvent.View as ViewEvent
import analytics2.BaseEvent
import analytics2.EventParam
import analytics2.ImageCountParam
import analytics2.NamedValue
import analytics2.PackageIdParam
import analytics2.ScreenEvent

internal object SelectPhotoRoute : BaseEvent("select_photo") {

    /**
     * Adds the package id first and the image count second, skipping whichever is null, so both
     * null gives an empty list; for example, packageId 42 with a count param yields
     * [PackageIdParam(42), count].
     */
    private fun buildItems(
        packageId: Long?,
        imageCount: ImageCountParam?,
    ): List<EventParam> = mutableListOf<EventParam>().apply {
        packageId?.let { add(PackageIdParam(it)) }
        imageCount?.let { add(it) }
    }

    /**
     * Gives a one-element PackageIdParam list or an empty list, so a null id adds no parameter at
     * all.
     */
    private fun buildPackageItems(packageId: Long?) = packageId?.let { listOf(PackageIdParam(it)) } ?: emptyList()

    fun toPackageRoute(packageId: Long?): ViewEvent = viewEvent(buildPackageItems(packageId))

    object SelectPhotoGroup : NamedValue("select_photo") {
        object SelectPhotoActions : ScreenEvent(
            SelectPhotoRoute.name,
            SelectPhotoGroup.name,
        ) {
            fun openCamera(): ClickEvent = createEvent("camera")
            fun clearAll(packageId: Long?): ClickEvent = createEvent("clear_all", buildPackageItems(packageId))
            fun close(packageId: Long?): ClickEvent = createEvent("close", buildPackageItems(packageId))
            fun delete(packageId: Long?): ClickEvent = createEvent("delete", buildPackageItems(packageId))
            fun openDrawing(): ClickEvent = createEvent("drawing")
            fun next(packageId: Long?, imageCount: ImageCountParam?): ClickEvent =
                createEvent("next", buildItems(packageId, imageCount))
            fun selectAlbums(): ClickEvent = createEvent("select_albums")
            fun selectPhotos(): ClickEvent = createEvent("select_photos")
            fun showAllAlbums(): ClickEvent = createEvent("show_all_albums")
        }
    }
}
