/*
 * Builds a round stroke Paint for a mode. Erase clears the pixels under the stroke through CLEAR,
 * and Restore paints opaque white with normal blending.
 */
package selrolin

import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

fun createEraserPaint(strokeWidthPx: Float, eraserMode: EraserMode) = Paint().apply {
    strokeWidth = strokeWidthPx
    style = Paint.Style.STROKE
    strokeJoin = Paint.Join.ROUND
    strokeCap = Paint.Cap.ROUND
    // Corners are rounded with half the stroke width, for example 10 px for a 20 px brush.
    pathEffect = CornerPathEffect(strokeWidthPx / 2)
    isAntiAlias = false

    when (eraserMode) {
        EraserMode.Erase -> {
            color = Color.TRANSPARENT
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        EraserMode.Restore -> {
            color = Color.WHITE
            xfermode = null
        }
    }
}
