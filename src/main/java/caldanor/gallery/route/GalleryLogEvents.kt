/*
 * Maps a gallery configuration to the analytics events for the picker screen view and its button
 * clicks, so callers log without checking the sticker type themselves. Each public method switches
 * on GalleryConfig, sending ForStaticSticker to SelectPhotoRoute and ForAnimatedSticker to
 * SelectPhotoAndVideoRoute. Static-sticker events that carry a package id get it from
 * findObdeNexPackageId, which reads the config's picker mode. Drawing and record exist for only
 * one config type each, so those builders can return null and callers must skip logging then.
 */
package caldanor.gallery.route

import analytics2.AnalyticsEvent.Click as ClickEvent
import analytics2.AnalyticsEvent.View as ViewEvent
import analytics2.ImageCountParam
import analytics2.MediaType2 as MediaType
import app.mediapicker.MediaModels.MediaItem
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode

internal object GalleryLogEvents {
    /**
     * Converts the picker's item kind to the analytics media type; the when has no else branch, so
     * a new MediaItem subtype will not compile here until it gets its own mapping.
     */
    private fun mediaTypeOf(mediaItem: MediaItem): MediaType =
        when (mediaItem) {
            is MediaItem.ImageItem -> MediaType.IMAGE
            is MediaItem.VideoItem -> MediaType.VIDEO
        }

    /**
     * The static view event carries the package id only when findObdeNexPackageId finds one.
     */
    fun screenEvent(config: GalleryConfig): ViewEvent =
        when (config) {
            is GalleryConfig.ForStaticSticker -> SelectPhotoRoute.toPackageRoute(findObdeNexPackageId(config))
            is GalleryConfig.ForAnimatedSticker -> SelectPhotoAndVideoRoute.viewEvent()
        }

    /**
     * Click builders take the current config and return the route-specific event, so one UI
     * handler logs the right event for either sticker type.
     */
    object Click {
        /**
         * For static stickers, close, delete, clear-all and next attach the package id, while the
         * animated versions of those four send no package parameter.
         */
        fun closeAction(config: GalleryConfig): ClickEvent =
            when (config) {
                is GalleryConfig.ForStaticSticker -> SelectPhotoRoute.SelectPhotoGroup.SelectPhotoActions.close(
                    findObdeNexPackageId(config)
                )

                is GalleryConfig.ForAnimatedSticker ->
                    SelectPhotoAndVideoRoute.SelectPhotoAndVideoGroup.SelectPhotoAndVideoActions.close()
            }

        /**
         * imageCount is passed through as given; both routes leave it out when null, the static
         * one through buildItems and the animated one through listOfNotNull.
         */
        fun nextAction(config: GalleryConfig, imageCount: ImageCountParam?): ClickEvent =
            when (config) {
                is GalleryConfig.ForStaticSticker -> SelectPhotoRoute.SelectPhotoGroup.SelectPhotoActions.next(
                    findObdeNexPackageId(config),
                    imageCount
                )

                is GalleryConfig.ForAnimatedSticker ->
                    SelectPhotoAndVideoRoute.SelectPhotoAndVideoGroup.SelectPhotoAndVideoActions
                        .proceedWithImageCount(imageCount)
            }

        /**
         * Only the animated route records which kind of item was tapped; the static route logs
         * select_photos with no params, so mediaItem is ignored for static configs.
         */
        fun mediaAction(config: GalleryConfig, mediaItem: MediaItem): ClickEvent =
            when (config) {
                is GalleryConfig.ForStaticSticker -> SelectPhotoRoute.SelectPhotoGroup.SelectPhotoActions.selectPhotos()
                is GalleryConfig.ForAnimatedSticker ->
                    SelectPhotoAndVideoRoute.SelectPhotoAndVideoGroup.SelectPhotoAndVideoActions
                        .selectMedia(mediaTypeOf(mediaItem))
            }

        fun deleteAction(config: GalleryConfig): ClickEvent =
            when (config) {
                is GalleryConfig.ForStaticSticker -> SelectPhotoRoute.SelectPhotoGroup.SelectPhotoActions.delete(
                    findObdeNexPackageId(config)
                )

                is GalleryConfig.ForAnimatedSticker ->
                    SelectPhotoAndVideoRoute.SelectPhotoAndVideoGroup.SelectPhotoAndVideoActions.delete()
            }

        fun clearAllAction(config: GalleryConfig): ClickEvent =
            when (config) {
                is GalleryConfig.ForStaticSticker -> SelectPhotoRoute.SelectPhotoGroup.SelectPhotoActions.clearAll(
                    findObdeNexPackageId(config)
                )

                is GalleryConfig.ForAnimatedSticker ->
                    SelectPhotoAndVideoRoute.SelectPhotoAndVideoGroup.SelectPhotoAndVideoActions.clearAll()
            }

        /**
         * Both routes use the same action name here, as they also do for select_albums and camera,
         * so only the route and group names differ between the two events.
         */
        fun showAllAlbumsAction(config: GalleryConfig): ClickEvent =
            when (config) {
                is GalleryConfig.ForStaticSticker ->
                    SelectPhotoRoute.SelectPhotoGroup.SelectPhotoActions.showAllAlbums()

                is GalleryConfig.ForAnimatedSticker ->
                    SelectPhotoAndVideoRoute.SelectPhotoAndVideoGroup.SelectPhotoAndVideoActions.showAllAlbums()
            }

        fun selectAlbumsAction(config: GalleryConfig): ClickEvent =
            when (config) {
                is GalleryConfig.ForStaticSticker ->
                    SelectPhotoRoute.SelectPhotoGroup.SelectPhotoActions.selectAlbums()

                is GalleryConfig.ForAnimatedSticker ->
                    SelectPhotoAndVideoRoute.SelectPhotoAndVideoGroup.SelectPhotoAndVideoActions.selectAlbums()
            }

        fun cameraAction(config: GalleryConfig): ClickEvent =
            when (config) {
                is GalleryConfig.ForStaticSticker -> SelectPhotoRoute.SelectPhotoGroup.SelectPhotoActions.openCamera()
                is GalleryConfig.ForAnimatedSticker ->
                    SelectPhotoAndVideoRoute.SelectPhotoAndVideoGroup.SelectPhotoAndVideoActions.openCamera()
            }

        /**
         * This and recordAction each return an event for exactly one config type, so a caller that
         * logs both must handle null from either.
         */
        fun drawingAction(config: GalleryConfig): ClickEvent? =
            when (config) {
                is GalleryConfig.ForStaticSticker -> SelectPhotoRoute.SelectPhotoGroup.SelectPhotoActions.openDrawing()
                is GalleryConfig.ForAnimatedSticker -> null // animated config has no drawing action
            }

        fun recordAction(config: GalleryConfig): ClickEvent? =
            when (config) {
                is GalleryConfig.ForStaticSticker -> null // static config has no record action
                is GalleryConfig.ForAnimatedSticker ->
                    SelectPhotoAndVideoRoute.SelectPhotoAndVideoGroup.SelectPhotoAndVideoActions.record()
            }
    }

    /**
     * Only MultiplePhotoForObdeNexPackage mode supplies an id; other modes give null, which
     * drops the package parameter.
     */
    private fun findObdeNexPackageId(config: GalleryConfig.ForStaticSticker): Long? =
        when (val pickerMode = config.pickerMode) {
            is StaticStickerGalleryPickerMode.MultiplePhotoForObdeNexPackage ->
                pickerMode.obdeNexPackage.id

            else -> null
        }
}
