/*
 * Holds an image layer's anchor, rotation, scale and pixel size, copied from an ImageLayer. It
 * turns these into a Matrix, and getMappedBounds uses that Matrix to find the area the layer
 * covers.
 */
package com.linecorp.caldanor.editor.element.project

import android.graphics.Matrix
import android.graphics.RectF
import app.imagesource.ImageLayer

data class ImageTransformState(
    val anchorPointX: Float = 0.0f,
    val anchorPointY: Float = 0.0f,
    val rotation: Float = 0.0f,
    val scale: Float = 0.0f,
    val width: Int = 0,
    val height: Int = 0
) {
    companion object {
        /**
         * Factory method to create ImageTransformState from an ImageLayer
         */
        fun fromLayer(layer: ImageLayer): ImageTransformState {
            return ImageTransformState(
                anchorPointX = layer.anchorPointX,
                anchorPointY = layer.anchorPointY,
                rotation = layer.rotation,
                scale = layer.scale,
                width = layer.width,
                height = layer.height
            )
        }
    }

    /**
     * Converts this ImageTransformState to a transform Matrix.
     */
    fun toTransformMatrix(): Matrix {
        val matrix = Matrix()

        // Translation that places the center at the anchor
        val centerX = anchorPointX - width / 2f
        // Anchor (300,200) with size 100×50 gives an offset of (250,175), which moves the local
        // center (50,25) onto the anchor.
        val centerY = anchorPointY - height / 2f

        // Apply transformations: rotate -> scale -> translate
        matrix.postRotate(rotation, width / 2f, height / 2f)
        matrix.postScale(scale, scale, width / 2f, height / 2f)
        // Translating last keeps rotation and scaling pivoted on the local center.
        matrix.postTranslate(centerX, centerY)

        return matrix
    }

    fun getMappedBounds(): RectF {
        val original = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val matrix = toTransformMatrix()
        val mapped = RectF()
        // mapRect yields the axis-aligned box around the rotated rectangle, so a 100×50 layer at
        // 90° and scale 1 spans 50×100.
        matrix.mapRect(mapped, original)
        return mapped
    }
}
