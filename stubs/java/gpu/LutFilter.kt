// A stand-in for the lookup-table colour filter of the app's OpenGL image-filter library (not in
// the tree), written from FilterFactory: it keeps the table bitmap and the intensity; see GpuFilter.
package gpu

import android.graphics.Bitmap

class LutFilter(
    var intensity: Float = 1f,
    val bitmap: Bitmap,
) : GpuFilter("", "") {
    override val isNeutral: Boolean
        get() = intensity == 0f
}
