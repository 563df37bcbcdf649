// A stand-in for the filter pipeline of the app's OpenGL image-filter library (not in the tree),
// written from its caller, image/filter/view/FilterRenderer.kt: it keeps the filters in order and
// the output size; with no GL context on this machine, draw renders nothing.
package gpu

class OverlayRenderer {
    private val filters = mutableListOf<GpuFilter>()
    private var width = 0
    private var height = 0

    fun addFilter(filter: GpuFilter) {
        filters.add(filter)
        filter.onInitialized()
        if (width > 0 && height > 0) filter.onOutputSizeChanged(width, height)
    }

    fun removeFilter(filter: GpuFilter) {
        filters.remove(filter)
    }

    /** Drops every filter but those that stay for good (the pass-through). */
    fun release() {
        filters.retainAll { !it.isRemovable }
    }

    fun clear() {
        filters.clear()
    }

    /** As release: drops every filter but those that stay for good. */
    fun releaseFilters() = release()

    fun filterCount(): Int = filters.size

    fun hasFilters(): Boolean = filters.isNotEmpty()

    fun setFrameSize(width: Int, height: Int) = setSize(width, height)

    fun isEmpty(): Boolean = filters.isEmpty()

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        filters.forEach { it.onOutputSizeChanged(width, height) }
    }

    @Suppress("UNUSED_PARAMETER")
    fun draw(textureId: Int) {}
}
