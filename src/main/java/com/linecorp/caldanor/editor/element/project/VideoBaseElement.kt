/*
 * Wraps a video player in a transformable editor view. A VideoPlayerController holds the playback,
 * time range and URI, and a VideoPlayerView built on it is added as a child and handles filters.
 * State goes out through currentLayer, which binds a fresh VideoMediaLayer on every read, and
 * comes back through applyLayer. renderPreview reloads the player when its URI can no longer be
 * read.
 */
package com.linecorp.caldanor.editor.element.project

import android.content.Context
import android.net.Uri
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import app.imageutil.isUriAccessible
import app.imagesource.Layer
import app.imagesource.VideoMediaLayer
import logging.Logger2.log
import app.overlay.EditableItem
import app.overlay.Playback
import app.sticker.mapper.anchorX
import app.sticker.mapper.anchorY
import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.video.model.TimeRange
import filter.FilterCategory
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import videoplayer.VideoPlayerController
import videoplayer.VideoPlayerView

class VideoBaseElement(context: Context) : TransformableElementView(context), Playback {

    override val transformationTarget: EditableItem
        get() = this

    override val selectable: Boolean
        get() = true

    /**
     * bindVideoLayer reads its time range and URI, and timeRange and videoUri below delegate to
     * it.
     */
    val videoPlayerController = VideoPlayerController(context)
    private val filterController = VideoPlayerView(videoPlayerController)
    /**
     * A new layer is built on each read, so edits to the returned object reach the view only when
     * it is passed to applyLayer.
     */
    override val currentLayer: Layer
        get() = VideoMediaLayer().also {
            bindVideoLayer(it, this)
        }

    override val currentAppliedFilters: List<Filter>
        get() = filterController.currentAppliedFilters

    init {
        addView(
            filterController,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT),
        )
    }

    override fun onFilterSelected(filter: Filter) {
        val value = filter.value
        log("filter: $filter, value: $value")
        filterController.onFilterSelected(filter)
    }

    override fun onCategorySelected(category: FilterCategory) {
        log("removeAllFiltersInCategory category: $category")
        filterController.onCategorySelected(category)
    }

    override fun onCancel() {
        log("removeAllFilterInGroup")
        filterController.onCancel()
    }

    override fun pause() {
        videoPlayerController.pause()
    }

    override fun resume() {
        videoPlayerController.play()
    }

    /**
     * stop makes the same call as pause.
     */
    override fun stop() {
        videoPlayerController.pause()
    }

    override fun seekTo(time: Long) {
        // seek to time not supported in this editor
    }

    /**
     * With waitForLayout false, the scale is applied at once; otherwise it waits for a pending
     * layout pass. Each call multiplies the current values, so repeated calls compound.
     */
    override fun relayout(newProjectAreaSize: Size, compositionSize: Size, waitForLayout: Boolean) {
        if (!waitForLayout) {
            scaleToProjectArea(newProjectAreaSize, compositionSize)
            return
        }
        if (!isLaidOut || isLayoutRequested) {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    v.removeOnLayoutChangeListener(this)
                    scaleToProjectArea(newProjectAreaSize, compositionSize)
                }
            })
        } else {
            scaleToProjectArea(newProjectAreaSize, compositionSize)
        }
    }
    /**
     * For example, a 540x960 area over a 1080x1920 composition gives ratios of 0.5, which halves
     * both anchor and scale.
     */
    private fun scaleToProjectArea(newProjectAreaSize: Size, compositionSize: Size) {
        val scaleX = newProjectAreaSize.width.toFloat() / compositionSize.width
        val scaleY = newProjectAreaSize.height.toFloat() / compositionSize.height
        anchorX *= scaleX
        anchorY *= scaleY
        this.scaleX *= scaleX
        this.scaleY *= scaleY
    }

    /**
     * The check runs on the IO dispatcher, and a reload is requested only when the URI cannot be
     * accessed.
     */
    override suspend fun renderPreview() {
        val uri = videoUri ?: return
        val isUrlCorrupted = withContext(Dispatchers.IO) {
            val isAccessible = uri.isUriAccessible(context)
            !isAccessible
        }

        if (isUrlCorrupted) {
            videoPlayerController.reload()
        }
    }

    override fun updateLayout() {
        this.filterController.requestLayout()
    }

    /**
     * A video layer is placed by translation; any other layer type falls back to the anchor-based
     * applyLayerToView.
     */
    override fun applyLayer(layer: Layer) {
        if (layer is VideoMediaLayer) {
            applyVideoLayerToView(this, layer)
            return
        }
        applyLayerToView(this, layer)
    }

    /**
     * Reads and writes go straight to the controller, and the element keeps no copy.
     */
    var timeRange: TimeRange
        get() = videoPlayerController.timeRange
        set(value) {
            videoPlayerController.setTimeRange(value)
        }

    val videoUri: Uri?
        get() = videoPlayerController.videoUri
}
