// A stand-in for the GPU filter base class of the app's OpenGL image-filter library (not in the
// tree), written from its callers (image/filters/*, FilterFactory, GpuImageView, FilterRenderer).
// There is no GL context on this machine: a filter keeps its shaders and the uniform uploads
// queued by runOnDraw, which a renderer would run before drawing; nothing is drawn.
package gpu

open class GpuFilter(
    val vertexShader: String,
    val fragmentShader: String,
) {
    private val pendingDraws = ArrayDeque<() -> Unit>()
    private val uniformLocations = mutableMapOf<String, Int>()

    /** A neutral filter leaves the image as it is. */
    open val isNeutral: Boolean = false

    /** False for a filter that stays in the pipeline for good, such as the pass-through. */
    open val isRemovable: Boolean = true

    /** Queues [action] (a uniform upload) for the next draw, when the GL program exists. */
    fun runOnDraw(action: () -> Unit) {
        synchronized(pendingDraws) { pendingDraws.addLast(action) }
    }

    /** The location of a uniform of the program; each name gets its own, in order of asking. */
    fun getUniformLocation(name: String): Int = uniformLocations.getOrPut(name) { uniformLocations.size }

    private var initialized = false

    /** True once a renderer has set the filter up (its GL program). */
    fun isInitialized(): Boolean = initialized

    open fun onInitialized() {
        initialized = true
    }

    open fun onOutputSizeChanged(width: Int, height: Int) {}
}
