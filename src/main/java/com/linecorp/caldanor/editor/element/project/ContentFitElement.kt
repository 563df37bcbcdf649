/*
 * Computes the starting image transform for an element view whose size is set. The bitmap is first
 * scaled with the Fit mode and rounded up to whole pixels. A transform built from that size then
 * has its anchor moved to the view centre. Its scale is then set so the fitted size covers the
 * view with the Fill mode.
 */
package com.linecorp.caldanor.editor.element.project

import android.content.Context
import android.util.Size
import app.extension.ScaleType
import app.extension.computeScale
import com.linecorp.caldanor.filter.core.Filter
import kotlin.math.ceil

sealed class ContentFitElement(context: Context) :
    TransformableElementView(context) {

    protected fun computeFitTransform(bitmapSize: Size): ImageTransformState {

        // Reads the view's current width and height, so calling this before layout gives a
        // zero-sized target.
        val dstSize = Size(width, height)

        val scaleFit = bitmapSize.computeScale(dstSize, ScaleType.Fit)
        // Each side is rounded up with ceil so that truncation never leaves the fitted image a
        // pixel short.
        val rotatedBitmapSize = Size(
            ceil(bitmapSize.width * scaleFit).toInt(),
            ceil(bitmapSize.height * scaleFit).toInt()
        )

        val transformStateForRotation = ImageTransformState(
            rotatedBitmapSize.width / 2f,
            rotatedBitmapSize.height / 2f,
            0f,
            1f,
            rotatedBitmapSize.width,
            rotatedBitmapSize.height
        )

        // Cover the canvas and crop exceeding size
        val moveToCenterForCrop =
            transformStateForRotation.copy(
                anchorPointX = dstSize.width / 2f,
                anchorPointY = dstSize.height / 2f
            )

        // This scale is measured from the already fitted size, not from the original bitmap size,
        // and is stored unchanged as the transform's scale.
        val scaleFill = rotatedBitmapSize.computeScale(dstSize, ScaleType.Fill)
        val scaleForCrop = moveToCenterForCrop.copy(scale = scaleFill)

        return scaleForCrop
    }

    abstract override val currentAppliedFilters: List<Filter>
}
