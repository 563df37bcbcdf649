/*
 * Shows one bitmap through FilterRenderer and tracks the filters the user has applied, at most one
 * per FilterType. FilterListener events update appliedFilters on the main thread and pass GPU
 * filter objects to the renderer, whose queue carries them to the GL thread. setImage uploads only
 * when the key changes, and setImageUri decodes the bitmap off the main thread first. Detaching
 * saves the applied filters and cancels them; reattaching sets the current image again and replays
 * the saved filters in order. onMeasure shrinks one side so the view keeps the bitmap's aspect
 * ratio.
 */
package image.filter.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import app.egl.EglContextFactory
import app.imageutil.BitmapDecoder
import logging.Logger2
import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.filter.core.getOrCreateFilter
import com.linecorp.caldanor.filter.core.FilterType
import filter.AppliedFilter
import filter.FilterCategory
import filter.FilterListener
import filterutil.FilterEffectApplier
import glview.GLTextureView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Custom view that renders an image with filters applied using OpenGL,
 * keeping the aspect ratio of the image.
 *
 */
class GpuImageView(
    context: Context,
    attrs: AttributeSet? = null
) : GLTextureView(context, attrs), FilterListener {

    /**
     * The SupervisorJob keeps one failed launch from cancelling the others, and release() cancels
     * the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * A value of 0 means no bitmap size is known yet, so onMeasure keeps the default measurement.
     */
    private var aspectRatio = 0f
    private val renderer = FilterRenderer()

    /**
     * Keyed by type, so selecting a filter replaces any earlier one of the same type.
     */
    private val appliedFilters = mutableMapOf<FilterType, AppliedFilter>()

    init {
        this.setEGLContextFactory(EglContextFactory())
        // Uses 8 bits for each RGBA channel, a 16-bit depth buffer and no stencil. The alpha
        // channel works with setOpaque(false), so transparent pixels show what is behind the view.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        setOpaque(false)

        setRenderer(renderer)
        // Frames are drawn only when requested, which is why each state change below ends with
        // refresh().
        setRenderMode(GLTextureView.RENDERMODE_WHEN_DIRTY)
    }

    private fun updateAspectRatio(width: Int, height: Int) {
        if (width > 0 && height > 0) {
            aspectRatio = width.toFloat() / height
            requestLayout()
        }
    }

    override fun onFilterSelected(filter: Filter) {
        val applied = appliedFilters[filter.filterType]
        // Relies on Filter equality: an equal filter already stored for this type is left as it
        // is.
        if (applied?.filter == filter) {
            // no need to create a new one. it would only add unnecessary cost
            return
        }

        val (nortaRex, isReused) = with(filter) {
            val context = context.applicationContext
            // The second value is true when an existing GPU filter from appliedFilters was
            // returned; that filter is already in the renderer and must not be added twice.
            filter.filterType.getOrCreateFilter(context, appliedFilters)
        }
        FilterEffectApplier.applyFilterValue(nortaRex, filter.value, filter.filterType)
        // The value is applied before this check, so a zero still reaches the GPU filter before
        // removeFilter drops its entry.
        if (filter.value == 0f) {
            // Remove graph-filter if value is zero
            removeFilter(filter)
            return
        }

        // (important) Replace it and Same type(category) of filter value should be only one
        appliedFilters[filter.filterType] = AppliedFilter(nortaRex, filter)

        if (!isReused) {
            renderer.addFilter(nortaRex)
        }

        refresh()
    }

    override fun onCategorySelected(category: FilterCategory) {
        // An explicit iterator lets entries be removed during the scan without a
        // ConcurrentModificationException.
        val iterator = appliedFilters.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.value.filter.category == category) {
                renderer.removeFilter(entry.value.nortaRex)
                iterator.remove()
            }
        }
        refresh()
    }

    override fun onCancel() {
        if (appliedFilters.isEmpty()) {
            // no need to refresh
            return
        }
        appliedFilters.clear()
        renderer.clearFilters()
        refresh()
    }

    fun release() {
        // Cancelling first stops a pending decode from calling setImage after the renderer is
        // released.
        scope.cancel()
        renderer.release()
        currentImage = null
    }

    override val currentAppliedFilters: List<Filter>
        get() = appliedFilters.values.map { it.filter }

    // Save image and current filter values when detached, restore them when attached again.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // isDetached is still true at this point, so setImage uploads the bitmap again even though
        // its key has not changed.
        val currentImage = currentImage
        if (currentImage != null) {
            setImage(currentImage)
            savedFilters.forEach {
                onFilterSelected(it)
            }
            // Cleared after the replay so a later attach does not apply the same filters twice.
            savedFilters.clear()
        }
        isDetached = false
    }

    private var isDetached = false
    private var currentImage: RenderBitmapInfo? = null
    private val savedFilters: MutableList<Filter> = mutableListOf()
    /**
     * The filters are copied before onCancel empties appliedFilters and clears the renderer.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // save current applied filter values to restore them later
        savedFilters.addAll(appliedFilters.values.map { it.filter })
        onCancel()
        isDetached = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio == 0f) {
            setMeasuredDimension(measuredWidth, measuredHeight)
            return
        }

        // Example: a 1000x1000 spec with a 2000x1000 bitmap (ratio 2.0) gives 1000/2 = 500 ≤ 1000,
        // so the view becomes 1000x500; with ratio 0.5, 1000/0.5 = 2000 > 1000, so it becomes
        // 500x1000.
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)

        // Keep aspect ratio
        if (width / aspectRatio <= height) {
            height = (width / aspectRatio).toInt()
        } else {
            width = (height * aspectRatio).toInt()
        }

        setMeasuredDimension(width, height)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus && currentImage != null) {
            refresh()
        }
    }

    /**
     * Uploads only when the view is detached, when the key differs, or when the current image has
     * no key, so setting the same Uri twice while attached is skipped. A null info clears the
     * renderer's texture.
     */
    fun setImage(renderBitmapInfo: RenderBitmapInfo?) {
        // detached, new image or image without key
        if (isDetached || currentImage?.key != renderBitmapInfo?.key || currentImage?.key == null) {
            currentImage = renderBitmapInfo
            val bitmap = renderBitmapInfo?.bitmap
            if (bitmap != null) {
                if (bitmap.width != 0 && bitmap.height != 0) {
                    updateAspectRatio(bitmap.width, bitmap.height)
                } else {
                    throw IllegalArgumentException("Invalid bitmap size: ${bitmap.width}x${bitmap.height}")
                }
            }

            renderer.setBitmap(bitmap)
            refresh()
        }
    }

    fun setImageUri(imageUri: Uri) {
        // Decoding runs on Dispatchers.IO and resumes on the main scope; a null or zero-size
        // result is only logged, so setImage's exception is not reached from here.
        scope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                BitmapDecoder.decodeBitmap(context.contentResolver, imageUri)
            }
            if (bitmap == null) {
                Logger2.debug("Failed to decode bitmap from Uri: $imageUri")
                return@launch
            } else {
                if (bitmap.width != 0 && bitmap.height != 0) {
                    setImage(RenderBitmapInfo(bitmap, imageUri))
                } else {
                    Logger2.debug("Invalid bitmap size: ${bitmap.width}x${bitmap.height}")
                    return@launch
                }
            }
        }
    }

    fun removeFilter(filter: Filter) {
        val applied = appliedFilters[filter.filterType]
        if (applied == null) {
            // not applied
            return
        }
        // A GPU filter that is not removable stays in the renderer, but its entry is still dropped
        // from appliedFilters.
        if (applied.nortaRex.isRemovable) {
            renderer.removeFilter(applied.nortaRex)
        }
        appliedFilters.remove(filter.filterType)
        refresh()
    }
}
