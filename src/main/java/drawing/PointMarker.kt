package drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import kotlin.math.max

/**
 * A marker drawn as a circle at a point, filled with a semi-transparent
 * color and stroked with the same color fully opaque, both with a given
 * radius.
 */
internal class PointMarker : Drawable() {
    companion object {
        const val POINT_LIMIT = 8
    }

    private val fillPaint = Paint()
    private val strokePaint = Paint()

    /**
     * The position of this point marker.
     */
    var point: PointF? = null

    /**
     * The radius of this point marker.
     */
    private var radius = 1f

    init {
        fillPaint.color = Color.WHITE
        fillPaint.alpha = 127

        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = 3f
        strokePaint.color = Color.WHITE
        strokePaint.alpha = 255
    }

    fun setColor(value: Int) {
        // Setting the color also sets alpha, so alpha is reapplied afterwards: the fill is half
        // transparent and the stroke is opaque.
        fillPaint.color = value
        fillPaint.alpha = 127

        strokePaint.color = value
        strokePaint.alpha = 255
    }

    fun setRadius(value: Float) {
        // Never below 1; for example, 0.4 becomes 1.
        radius = max(value, 1f)
    }

    fun setStrokeWidth(value: Float) {
        strokePaint.strokeWidth = value
    }

    override fun draw(canvas: Canvas) {
        // With no point, nothing is drawn; the stroke goes last so the outline sits over the fill.
        point?.let { point ->
            canvas.drawCircle(point.x, point.y, radius, fillPaint)
            canvas.drawCircle(point.x, point.y, radius, strokePaint)
        }
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) {
        // Overrides the half and opaque split on both paints until the next setColor.
        fillPaint.alpha = alpha
        strokePaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }
}
