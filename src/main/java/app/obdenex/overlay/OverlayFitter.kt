package app.obdenex.overlay

import android.graphics.Matrix
import android.graphics.RectF
import android.util.Size
import kotlin.math.min

/**
 * Fit the size from the overlaySourceSize to overlaySize.
 * In the overlay system, the element was designed based on the overlaySourceSize.
 * So it will need to calculate the correct position and size for the element when fit to overlaySize.
 *
 * @return The correct rectangle for the element based on overlaySize.
 */
fun fitFrameRect(overlaySize: Size, frameRect: RectF, overlaySourceSize: Size): RectF {
    if (overlaySourceSize.width == 0 || overlaySourceSize.height == 0)
        throw IllegalArgumentException("Overlay source size width or height is zero")
    if (overlaySize.width == 0 || overlaySize.height == 0)
        throw IllegalArgumentException("Overlay view width or height is zero")

    val sourceMatrix = Matrix()
    val scale: Float
    val dx: Float
    val dy: Float
    val previewWidth = overlaySize.width.toFloat()
    val previewHeight = overlaySize.height.toFloat()
    val sourceWidth = overlaySourceSize.width.toFloat()
    val sourceHeight = overlaySourceSize.height.toFloat()
    // The smaller ratio keeps the whole source inside the overlay. E.g. source 1000x2000 into
    // 540x960 gives min(0.54, 0.48) = 0.48.
    scale = min(previewWidth / sourceWidth, previewHeight / sourceHeight)
    sourceMatrix.postScale(scale, scale)
    // This centers the scaled source. In the example, dx = (540 - 480) / 2 = 30 and dy = 0.
    dx = (previewWidth - sourceWidth * scale) / 2
    dy = (previewHeight - sourceHeight * scale) / 2
    sourceMatrix.postTranslate(dx, dy)

    // Copies frameRect so the caller's rect isn't mutated by mapRect.
    return RectF(frameRect).also { sourceMatrix.mapRect(it) }
}
