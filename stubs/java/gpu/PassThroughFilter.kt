// A stand-in for the pass-through filter of the app's OpenGL image-filter library (not in the
// tree), written from FilterRenderer: it draws the texture as it is, flipped or not; see GpuFilter.
package gpu

class PassThroughFilter(val flipTextureCoordinates: Boolean) : GpuFilter("", "") {
    override val isNeutral: Boolean = true
    override val isRemovable: Boolean = false
}
