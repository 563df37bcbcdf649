// Stand-in for the photo-editor SDK's permission helper (not served): only the members the tree calls.
package support

object PermissionRequest {
    /** The stand-in's camera asks for no permission (its pictures go to the app's own storage), so no request waits. */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
}
