/*
 * Copies transform and size between editor views and layer models in both directions. The bind
 * functions and applyLayerProperties fill a layer from a view or element, while applyLayerToView
 * and applyVideoLayerToView write a layer back onto a FrameLayout. When the frame is not laid out
 * yet, that write waits for the next layout pass. Flip is kept apart from scale:
 * applyLayerProperties stores the absolute scale plus a flip flag, and the apply functions turn
 * the flag back into a negative scaleX for ProjectElement views.
 */
package com.linecorp.caldanor.editor.element.project

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import app.imagesource.ImageMediaLayer
import app.imagesource.Layer
import app.imagesource.SingleImageLayer
import app.imagesource.VideoMediaLayer
import app.sticker.mapper.anchorX
import app.sticker.mapper.anchorY
import app.sticker.mapper.toFilterModels
import kotlin.math.abs

/**
 * Fills the layer with the element's geometry, then its source path, start and end times and
 * applied filters; a null video URI is written as an empty path.
 */
fun bindVideoLayer(layer: VideoMediaLayer, videoBaseElement: VideoBaseElement) {
    val player = videoBaseElement.videoPlayerController

    bindViewLayer(layer, videoBaseElement)

    val timeRange = player.timeRange
    val videoUri = player.videoUri
    layer.videoSourcePath = videoUri?.toString() ?: ""
    layer.startTimeUs = timeRange.startTimeUs
    layer.endTimeUs = timeRange.endTimeUs
    layer.appliedFilters = videoBaseElement.currentAppliedFilters.toFilterModels()
}


/**
 * scaleX is copied with its sign. The -1 sizes equal MATCH_PARENT, which the apply functions pass
 * through unchanged.
 */
fun bindImageLayer(layer: ImageMediaLayer, mediaView: View) {
    layer.anchorPointX = mediaView.anchorX
    layer.anchorPointY = mediaView.anchorY
    layer.rotation = mediaView.rotation
    layer.scale = mediaView.scaleX
    layer.width = -1
    layer.height = -1
}

/**
 * Each null argument falls back to the element's own value, so a caller passing only scale = 2f
 * gets every other field from projectElement.
 */
fun applyLayerProperties(
    layer: Layer,
    projectElement: ProjectElement,
    anchorPointX: Float? = null,
    anchorPointY: Float? = null,
    rotation: Float? = null,
    scale: Float? = null,
    height: Int? = null,
    width: Int? = null,
) {
    layer.also {
        it.anchorPointX = anchorPointX ?: projectElement.anchorX
        it.anchorPointY = anchorPointY ?: projectElement.anchorY
        it.rotation = rotation ?: projectElement.rotation
        // The sign is dropped because the flip is stored separately on the next line; an element
        // with scaleX -1.5 and isFlipped true is stored as scale 1.5 with isFlippedHorizontal
        // true.
        it.scale = abs(scale ?: projectElement.scaleX)
        it.isFlippedHorizontal = projectElement.isFlipped
        it.height = height ?: projectElement.height
        it.width = width ?: projectElement.width
    }
}

/**
 * Performs the same copying as bindImageLayer, for a SingleImageLayer.
 */
fun bindMediaLayer(layer: SingleImageLayer, mediaView: View) {
    layer.anchorPointX = mediaView.anchorX
    layer.anchorPointY = mediaView.anchorY
    layer.rotation = mediaView.rotation
    layer.scale = mediaView.scaleX
    layer.width = -1
    layer.height = -1
}

/**
 * Unlike the image binders, stores the view's pixel width and height, which are 0 until the view
 * has been laid out.
 */
fun bindViewLayer(layer: VideoMediaLayer, mediaView: View) {
    layer.anchorPointX = mediaView.anchorX
    layer.anchorPointY = mediaView.anchorY
    layer.rotation = mediaView.rotation
    layer.scale = mediaView.scaleX
    layer.width = mediaView.width
    layer.height = mediaView.height
}

fun applyLayerToView(frameLayout: FrameLayout, layer: Layer) {
    // When the frame has not been laid out or has a layout pending, the values are applied from a
    // one-shot listener after the next layout; otherwise they are applied at once.
    if (!frameLayout.isLaidOut || frameLayout.isLayoutRequested) {
        frameLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                // The listener is removed first, so the layout triggered by the layoutParams
                // change at the end of this callback does not run it again.
                v.removeOnLayoutChangeListener(this)
                v.anchorX = layer.anchorPointX
                v.anchorY = layer.anchorPointY
                v.rotation = layer.rotation
                // isFlipped is read only after setFlippedHorizontal has been called. If it is then
                // true, a layer scale of 1.5 gives scaleX -1.5 and scaleY 1.5.
                if (v is ProjectElement) {
                    v.setFlippedHorizontal(layer.isFlippedHorizontal)
                }
                val scaleX = if ((v is ProjectElement) && v.isFlipped) {
                    -layer.scale
                } else {
                    layer.scale
                }
                v.scaleX = scaleX
                v.scaleY = layer.scale

                val layoutParams = v.layoutParams
                // Every value, including the WRAP_CONTENT and MATCH_PARENT sentinels, is copied
                // unchanged into the layout params.
                layoutParams.height = when (layer.height) {
                    WRAP_CONTENT -> WRAP_CONTENT
                    MATCH_PARENT -> MATCH_PARENT
                    else -> layer.height
                }
                layoutParams.width = when (layer.width) {
                    WRAP_CONTENT -> WRAP_CONTENT
                    MATCH_PARENT -> MATCH_PARENT
                    else -> layer.width
                }
                v.layoutParams = layoutParams
            }
        })
    } else {
        frameLayout.anchorX = layer.anchorPointX
        frameLayout.anchorY = layer.anchorPointY
        frameLayout.rotation = layer.rotation
        if (frameLayout is ProjectElement) {
            frameLayout.setFlippedHorizontal(layer.isFlippedHorizontal)
        }
        val scaleX = if ((frameLayout is ProjectElement) && frameLayout.isFlipped) {
            -layer.scale
        } else {
            layer.scale
        }
        frameLayout.scaleX = scaleX
        frameLayout.scaleY = layer.scale

        val layoutParams = frameLayout.layoutParams
        layoutParams.height = when (layer.height) {
            WRAP_CONTENT -> WRAP_CONTENT
            MATCH_PARENT -> MATCH_PARENT
            else -> layer.height
        }
        layoutParams.width = when (layer.width) {
            WRAP_CONTENT -> WRAP_CONTENT
            MATCH_PARENT -> MATCH_PARENT
            else -> layer.width
        }
        frameLayout.layoutParams = layoutParams
    }
}


/**
 * Unlike applyLayerToView, this applies the size first and then moves the view by translation, so
 * that its centre lands on the layer's anchor point relative to its layout position.
 */
fun applyVideoLayerToView(frameLayout: FrameLayout, layer: VideoMediaLayer) {
    if (!frameLayout.isLaidOut || frameLayout.isLayoutRequested) {
        frameLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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

                val targetHeight = when (layer.height) {
                    WRAP_CONTENT -> WRAP_CONTENT
                    MATCH_PARENT -> MATCH_PARENT
                    else -> layer.height
                }
                val targetWidth = when (layer.width) {
                    WRAP_CONTENT -> WRAP_CONTENT
                    MATCH_PARENT -> MATCH_PARENT
                    else -> layer.width
                }
                v.updateLayoutParams<ViewGroup.LayoutParams> {
                    height = targetHeight
                    width = targetWidth
                }

                // 👉 translation으로 anchor 보정
                val w = if (targetWidth > 0) targetWidth else v.width
                // For WRAP_CONTENT or MATCH_PARENT, which are negative, the view's current
                // laid-out size is used in place of the target.
                val h = if (targetHeight > 0) targetHeight else v.height

                // For example, anchor 300 with width 200 gives translationX 300 - 100 = 200.
                v.translationX = layer.anchorPointX - w / 2f
                v.translationY = layer.anchorPointY - h / 2f

                v.rotation = layer.rotation
                if (v is ProjectElement) {
                    v.setFlippedHorizontal(layer.isFlippedHorizontal)
                }
                val scaleX = if ((v is ProjectElement) && v.isFlipped) {
                    -layer.scale
                } else {
                    layer.scale
                }
                v.scaleX = scaleX
                v.scaleY = layer.scale
            }
        })
    } else {
        val targetHeight = when (layer.height) {
            WRAP_CONTENT -> WRAP_CONTENT
            MATCH_PARENT -> MATCH_PARENT
            else -> layer.height
        }
        val targetWidth = when (layer.width) {
            WRAP_CONTENT -> WRAP_CONTENT
            MATCH_PARENT -> MATCH_PARENT
            else -> layer.width
        }

        // The immediate branch does the same sizing and placement as the deferred one. For
        // non-positive targets, w and h come from the size before the new params take effect.
        val lp = frameLayout.layoutParams
        lp.height = targetHeight
        lp.width = targetWidth
        frameLayout.layoutParams = lp

        val w = if (targetWidth > 0) targetWidth else frameLayout.width
        val h = if (targetHeight > 0) targetHeight else frameLayout.height

        frameLayout.translationX = layer.anchorPointX - w / 2f
        frameLayout.translationY = layer.anchorPointY - h / 2f

        frameLayout.rotation = layer.rotation
        if (frameLayout is ProjectElement) {
            frameLayout.setFlippedHorizontal(layer.isFlippedHorizontal)
        }
        val scaleX = if ((frameLayout is ProjectElement) && frameLayout.isFlipped) {
            -layer.scale
        } else {
            layer.scale
        }
        frameLayout.scaleX = scaleX
        frameLayout.scaleY = layer.scale
    }
}
