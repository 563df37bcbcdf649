/*
 * Shows a player's video through GpuPlayerRenderer and sizes itself to the video's aspect ratio.
 * As a Player.Listener it recomputes that ratio on video size changes and relayouts; as a
 * FilterListener it keeps at most one AppliedFilter per FilterType in appliedFilters and forwards
 * additions and removals to the renderer's GL-thread queue, usually followed by requestRender. On
 * detach the selected filters are copied to pendingFilters and cleared from the GPU; on attach
 * they are replayed through onFilterSelected. setPlayer must be called for any video to appear,
 * since it wires the listener and the renderer's surface.
 */
package nortarex

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.egl.EglContextFactory
import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.filter.core.FilterType
import filter.AppliedFilter
import filter.FilterCategory
import filter.FilterListener
import filterutil.FilterEffectApplier
import glview.GLSurfaceView
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import com.linecorp.caldanor.filter.core.getOrCreateFilter

class GpuPlayerView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GLSurfaceView(context, attrs), Player.Listener, FilterListener {

    private val renderer: GpuPlayerRenderer
    /**
     * Zero means the ratio is unknown, which makes onMeasure keep the size from super.onMeasure.
     */
    private var aspectRatio = 0f
    private var player: Player? = null

    // key : FilterType
    private val appliedFilters: LinkedHashMap<FilterType, AppliedFilter> = LinkedHashMap()

    /**
     * Filled in onDetachedFromWindow and emptied after being replayed in onAttachedToWindow.
     */
    private val pendingFilters = ArrayList<Filter>()

    init {
        setEGLContextFactory(EglContextFactory())
        // Eight bits per color channel including alpha, with no depth or stencil buffer.
        setEGLConfigChooser(
            r = 8,
            g = 8,
            b = 8,
            a = 8,
            depth = 0,
            stencil = 0
        )
        isOpaque = false

        // The renderer keeps this view so onFrameAvailable can call requestRender.
        this.renderer = GpuPlayerRenderer(this)
        this.setRenderer(renderer)
        this.setRenderMode(0)
    }

    /**
     * For 1920 × 1080 with pixel ratio 1 the ratio is about 1.778; with 90 or 270 unapplied
     * rotation it becomes 0.5625. Zero width or height gives 0f, and rotation is then not applied.
     */
    private fun calculateAspectRatio(videoSize: VideoSize): Float {
        val ratio = if (videoSize.height == 0 || videoSize.width == 0) 0f else
            videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height

        if (ratio > 0f) {
            when (videoSize.unappliedRotationDegrees) {
                90, 270 -> return 1 / ratio
            }
        }

        return ratio
    }

    override fun onFilterSelected(filter: Filter) {
        val currentAppliedFilter = this.appliedFilters[filter.filterType]

        // Selecting a filter equal to the one already applied for its type does nothing.
        if (currentAppliedFilter?.filter == filter) return

        val (nortaRex, alreadyApplied) = filter.filterType.getOrCreateFilter(
            context = context.applicationContext,
            existingFilters = this.appliedFilters
        )

        // The value is applied before the zero check, so a zero value also reaches the filter
        // instance.
        FilterEffectApplier.applyFilterValue(
            filter = nortaRex,
            value = filter.value,
            filterType = filter.filterType,
        )

        // A zero value removes any filter of this type; if none is applied, removeFilter returns
        // early and the new instance is dropped.
        if (filter.value == 0f) {
            removeFilter(filter)
            return
        }

        this.appliedFilters[filter.filterType] = AppliedFilter(
            nortaRex = nortaRex,
            filter = filter,
        )

        // A reused instance is already in the renderer's chain, so only new ones are queued for
        // adding; the map entry is replaced in both cases.
        if (!alreadyApplied) {
            this.renderer.addFilter(nortaRex)
        }

        requestRender()
    }

    /**
     * Removing through the iterator lets matching entries be dropped during the loop; unlike the
     * other filter changes, no render is requested here.
     */
    override fun onCategorySelected(category: FilterCategory) {
        val iterator = appliedFilters.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val nortaRex = entry.value
            if (nortaRex.filter.category == category) {
                renderer.updateFilter(nortaRex.nortaRex)
                iterator.remove()
            }
        }
    }

    /**
     * Clears every filter at once; the early return skips the GL queue and the render request when
     * nothing is applied.
     */
    override fun onCancel() {
        if (appliedFilters.isEmpty()) {
            return
        }

        appliedFilters.clear()
        this.renderer.releaseFilters()
        requestRender()
    }

    override fun onRenderedFirstFrame() {
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // VideoSize.UNKNOWN is ignored, so the last known ratio stays in effect.
        if (videoSize == VideoSize.UNKNOWN) return
        this.aspectRatio = calculateAspectRatio(videoSize = videoSize)
        this.requestLayout()
    }

    /**
     * Queued because the renderer's release issues GL calls that must run on the GL thread.
     */
    fun release() {
        queueEvent { this.renderer.release() }
    }

    /**
     * Follows the insertion order of the LinkedHashMap; replacing an entry for an existing type
     * keeps its position.
     */
    override val currentAppliedFilters: List<Filter>
        get() = appliedFilters.values.map { it.filter }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // appliedFilters is empty after detach, so each replayed filter gets a new instance from
        // getOrCreateFilter and is added to the renderer again.
        pendingFilters.forEach { filter -> onFilterSelected(filter = filter) }
        pendingFilters.clear()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Copied before onCancel clears the map, so the selections survive detach and attach.
        this.pendingFilters.addAll(appliedFilters.values.map { it.filter })
        onCancel()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Value of aspectRatio equals 0f before metadata of the video are known.
        // If metadata are not loaded yet, the default size is used.
        if (aspectRatio == 0f) {
            return setMeasuredDimension(measuredWidth, measuredHeight)
        }
        // Fits the largest box of the ratio inside the offered size: with 1080 × 1920 and ratio
        // 1.778, 1080 / 1.778 = 607.5 ≤ 1920, so the result is 1080 × 607.
        val maxPossibleWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val maxPossibleHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        var width = maxPossibleWidth
        var height = maxPossibleHeight
        if (width.toFloat() / aspectRatio <= height) {
            height = (width / aspectRatio).toInt()
        } else {
            // With 1080 × 1080 and ratio 0.5625, height would be 1920, which exceeds 1080, so
            // width becomes 607 instead.
            width = (height * aspectRatio).toInt()
        }
        this.setMeasuredDimension(width, height)
    }

    fun setPlayer(player: Player) {
        // The previous player stops notifying this view and loses its video surface before the new
        // player is set.
        this.player?.let { p ->
            p.removeListener(this)
            p.clearVideoSurface()
            p.clearVideoSurfaceView(this)
        }
        this.player = player

        // The ratio is read now when tracks cannot be queried or a video track is selected;
        // otherwise it waits for onVideoSizeChanged.
        if (!player.isCommandAvailable(Player.COMMAND_GET_TRACKS) || player.currentTracks.isTypeSelected(C.TRACK_TYPE_VIDEO)) {
            aspectRatio = calculateAspectRatio(videoSize = player.videoSize)
            requestLayout()
        }

        this.player?.addListener(this)
        renderer.setPlayer(player)
    }

    fun removeFilter(filter: Filter) {
        val nortaRex = appliedFilters[filter.filterType] ?: return

        // Removal is queued only for an initialized instance; the map entry is removed in every
        // case.
        if (nortaRex.nortaRex.isInitialized()) {
            renderer.updateFilter(nortaRex.nortaRex)
        }

        appliedFilters.remove(filter.filterType)
        requestRender()
    }
}
