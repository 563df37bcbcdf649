// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.backend.model.constant

import ly.img.android.Feature

enum class RevertStrategy { NONE, PRIMITIVE, SETTINGS_LIST_REVERT, REVERTIBLE_INTERFACE, CLONE_REVERT }

object LicenseGuard {
    /** The stand-in has no licence of its own: every feature is allowed. */
    @JvmStatic fun checkFeature(feature: Feature?) {}
}
