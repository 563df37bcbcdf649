package app.mediapermission

/**
 * Represents the unified permission state across all Android versions
 *
 * [Denied]
 * Permission has not been granted and still denied and requires request or settings.
 *
 * [HasPartialAccess]
 * even with partial or selected access, the [canPromoteToGranted] will be "true" when
 * exporting the user to continue with the application with the readMediaImages or readMediaVideo is selected.
 * if readMediaImages or readMediaVideo not selected the a dialog may need to shown for the user to go the settings
 *
 * [Granted]
 * Permission fully granted, user can access full media, can progress on user choice
 */
sealed class PermissionStatus {

    /**
     * Granted and Denied are singletons, so `is` checks and equality both work on them.
     */
    object Granted : PermissionStatus()

    object Denied : PermissionStatus()


    /**
     * canPromoteToGranted is true when READ_MEDIA_IMAGES or READ_MEDIA_VIDEO is held alongside the
     * selected-media permission.
     */
    data class HasPartialAccess(val canPromoteToGranted: Boolean) : PermissionStatus()

}
