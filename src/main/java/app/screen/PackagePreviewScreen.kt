/*
 * Declares the analytics events for the package preview screen and its three dialogs: adjust,
 * discard and insufficient storage. Each section object nests an event object that passes the
 * screen name plus the section name to ScreenEvent, so a target string such as ok is reused under
 * different section names. Every click and the view event carry the package id as their only
 * param, so callers must have an id at hand for each of them.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.PackageIdParam
import analytics2.ScreenEvent

internal object PackagePreviewScreen : BaseEvent("deco_frame_package_preview") {

    object PackagePreviewSection : NamedValue("deco_frame_package_preview") {

        object PackagePreviewEvents : ScreenEvent(PackagePreviewScreen.name, PackagePreviewSection.name) {

            fun onAdjust(packageId: Long) = createEvent(
                targetName = "adjust",
                eventParams = listOf(PackageIdParam(packageId))
            )

            fun onBack(packageId: Long) = createEvent(
                targetName = "back",
                eventParams = listOf(PackageIdParam(packageId))
            )

            /**
             * The two retry targets separate a failed frame download from a storage shortage,
             * although both are retries from the same section.
             */
            fun onDownloadRetry(packageId: Long) = createEvent(
                targetName = "download_frame_error_try_again",
                eventParams = listOf(PackageIdParam(packageId))
            )

            fun onStorageRetry(packageId: Long) = createEvent(
                targetName = "insufficient_storage_error_try_again",
                eventParams = listOf(PackageIdParam(packageId))
            )

            fun onSave(packageId: Long) = createEvent(
                targetName = "save",
                eventParams = listOf(PackageIdParam(packageId))
            )
        }
    }

    object PackageAdjustDialogSection : NamedValue("deco_frame_package_preview_adjust_dialog") {

        /**
         * Four targets are logged from the adjust dialog; ok shares its target string with the
         * storage dialog's ok, and the section name keeps them apart.
         */
        object PackageAdjustDialogEvents : ScreenEvent(PackagePreviewScreen.name, PackageAdjustDialogSection.name) {

            fun onCancel(packageId: Long) = createEvent(
                targetName = "cancel",
                eventParams = listOf(PackageIdParam(packageId))
            )

            fun onOk(packageId: Long) = createEvent(
                targetName = "ok",
                eventParams = listOf(PackageIdParam(packageId))
            )

            fun onReplace(packageId: Long) = createEvent(
                targetName = "replace",
                eventParams = listOf(PackageIdParam(packageId))
            )

            fun onReset(packageId: Long) = createEvent(
                targetName = "reset",
                eventParams = listOf(PackageIdParam(packageId))
            )
        }
    }

    object PackageDiscardDialogSection : NamedValue("deco_frame_package_preview_discard_dialog") {

        object PackageDiscardDialogEvents : ScreenEvent(PackagePreviewScreen.name, PackageDiscardDialogSection.name) {

            fun onGoBack(packageId: Long) = createEvent(
                targetName = "go_back",
                eventParams = listOf(PackageIdParam(packageId))
            )

            fun onNo(packageId: Long) = createEvent(
                targetName = "no",
                eventParams = listOf(PackageIdParam(packageId))
            )
        }
    }

    object PackageStorageDialogSection : NamedValue("deco_frame_package_preview_insufficient_storage_dialog") {

        object PackageStorageDialogEvents : ScreenEvent(PackagePreviewScreen.name, PackageStorageDialogSection.name) {

            fun onOk(packageId: Long) = createEvent(
                targetName = "ok",
                eventParams = listOf(PackageIdParam(packageId))
            )
        }
    }

    /**
     * Records the screen view through the base class's viewEvent, not createEvent, with the same
     * single package id param.
     */
    fun openPackagePreview(packageId: Long) = viewEvent(listOf(PackageIdParam(packageId)))
}
