package app.mediapermission

/**
 * "true" when the request has [PermissionResult.HasDeniedPermission]
 * and some permission is granted otherwise "false"
 *
 * @return [Boolean]
 */
internal fun PermissionResult.isPartiallyGranted(): Boolean {
    // True only when at least one permission was granted and at least one was denied.
    return this is PermissionResult.HasDeniedPermission && !isAllDenied
}
