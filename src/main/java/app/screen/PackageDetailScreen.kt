/*
 * Declares the analytics events for the package detail screen, where the view event and every
 * click carry the package id as a param. Clicks come from an object that passes ScreenEvent the
 * screen name and a section name identical to it.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.DestinationPackageIdParam
import analytics2.NamedValue
import analytics2.PackageIdParam
import analytics2.ScreenEvent

internal object PackageDetailScreen : BaseEvent("deco_frame_package_detail") {

    object PackageDetailSection : NamedValue("deco_frame_package_detail") {

        object PackageDetailEvents : ScreenEvent(PackageDetailScreen.name, PackageDetailSection.name) {

            fun onBack(packageId: Long) = createEvent(
                targetName = "back",
                eventParams = listOf(PackageIdParam(packageId))
            )

            /**
             * Adds the package being moved to after the current one; for example, onNext(10, 11)
             * sends PackageIdParam(10) and then DestinationPackageIdParam(11).
             */
            fun onNext(packageId: Long, destinationPackageId: Long) = createEvent(
                targetName = "next",
                eventParams = listOf(
                    PackageIdParam(packageId),
                    DestinationPackageIdParam(destinationPackageId)
                )
            )

            fun onPrevious(packageId: Long, destinationPackageId: Long) = createEvent(
                targetName = "previous",
                eventParams = listOf(
                    PackageIdParam(packageId),
                    DestinationPackageIdParam(destinationPackageId)
                )
            )

            fun onRetry(packageId: Long) = createEvent(
                targetName = "retry",
                eventParams = listOf(PackageIdParam(packageId))
            )

            fun onSelectPhotoAndCreate(packageId: Long) = createEvent(
                targetName = "select_photo_and_create",
                eventParams = listOf(PackageIdParam(packageId))
            )
        }
    }

    /**
     * Builds the view event rather than a click, with the package id as its only param.
     */
    fun openPackageDetail(packageId: Long) = viewEvent(listOf(PackageIdParam(packageId)))
}
