/*
 * String resource ids of the storage permission dialog, read from this module's R.
 */
package commonres

/** The texts of the storage permission question. */
object CommonStrings {
    val storagePermissionRationale = R.string.imgly_storage_permission_rationale
    val storagePermissionTitle = R.string.imgly_storage_permission_title
    val storagePermissionMessage = R.string.imgly_storage_permission_message
    val storagePermissionSettings = R.string.imgly_storage_permission_settings
    val storagePermissionCancel = R.string.imgly_storage_permission_cancel
}
