// A stand-in for the video frame renderer of the app's OpenGL video library (not in the tree),
// written from its caller, nortarex/GpuPlayerRenderer.kt: it keeps the frame size it is given;
// with no GL context on this machine, draw renders nothing.
package glfilter

class FilterChain {
    var width = 0
        private set
    var height = 0
        private set

    fun setup() {}

    fun setFrameSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    @Suppress("UNUSED_PARAMETER")
    fun draw(textureId: Int, mvpMatrix: FloatArray, texMatrix: FloatArray, aspectRatio: Float) {}

    fun release() {
        width = 0
        height = 0
    }
}
