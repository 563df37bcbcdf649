// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.backend.filter

import ly.img.android.pesdk.backend.model.config.AbstractAsset

/** A filter: its colour matrix (none for no filter). */
class FilterAsset(id: String, val colorMatrix: FloatArray?) : AbstractAsset(id) {
    /** The intensity it starts at. */
    fun k() = 1f
    /** The intensity at which it does nothing. */
    fun l() = 0f
    /** Whether it has an intensity to set. */
    fun m() = colorMatrix != null

    companion object {
        val NONE = FilterAsset("imgly_filter_none", null)
    }
}
