/*
 * Draws a DrawingPath in layers on each draw: for a closed path, the mask with the path's even-odd
 * area erased; for any non-empty path, its stroke; for a closed path with showPoints set, a marker
 * at each point. Both erasing and stroking use getTrimmedPath, so the hole and the outline match.
 */
package drawing

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.linecorp.caldanor.ui.widget.imageEdit.DrawingPath

/**
 * A [Drawable] that strokes a [DrawingPath] over a mask with the path's
 * even-odd area cleared, optionally marking the path's points.
 */
internal class PathDrawable(
        var drawingPath: DrawingPath,
        maskColor: Int
) : Drawable() {

    /**
     * Only read for closed paths; open paths never get point markers.
     */
    var showPoints = true

    var maskPath = Path()
    val maskPaint = Paint(Paint.DITHER_FLAG)
    var background = ColorDrawable(Color.TRANSPARENT)
    /**
     * Reports the background drawable's bounds, not this drawable's own bounds.
     */
    val drawableBounds: Rect
        get() = background.bounds

    val strokePaint = Paint(Paint.DITHER_FLAG)
    /**
     * CLEAR mode zeroes every pixel the path covers, so the path shows as a hole in the mask, and
     * its color has no effect.
     */
    val clearPaint = Paint(Paint.DITHER_FLAG)
    val fillPaint = Paint(Paint.DITHER_FLAG)

    init {
        maskPaint.color = maskColor
        strokePaint.color = Color.WHITE
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeJoin = Paint.Join.ROUND
        strokePaint.strokeCap = Paint.Cap.ROUND
        strokePaint.isAntiAlias = true
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        clearPaint.color = Color.TRANSPARENT

        fillPaint.color = 0xFF33C659.toInt()
        fillPaint.style = Paint.Style.FILL_AND_STROKE
        fillPaint.strokeJoin = Paint.Join.ROUND
    }

    private val pointMarker = PointMarker().apply {
        setStrokeWidth(3f)
        setColor(0xFF33C659.toInt())
    }
    val strokeColor: Int
        get() = strokePaint.color
    val strokeWidth: Float
        get() = strokePaint.strokeWidth


    /**
     * For 6, the stroke is 6 wide with corners rounded at radius 6, the fill stroke is 3, and the
     * marker radius is 3 * 2 = 6. Markers therefore match the stroke width, with PointMarker
     * keeping the radius at least 1.
     */
    fun setStrokeWidth(newValue: Float) {
        strokePaint.strokeWidth = newValue
        fillPaint.strokeWidth = newValue/2
        strokePaint.pathEffect = CornerPathEffect(newValue)
        pointMarker.setRadius(fillPaint.strokeWidth * 2f)
    }

    override fun draw(canvas: Canvas) {
        // The mask goes first so that the later stroke and markers land on top of the erased hole
        // rather than being erased.
        if(drawingPath.isClosed) {
            drawMask(canvas)
        }

        if(!drawingPath.isEmpty()) {
            canvas.drawPath(
                getTrimmedPath(drawingPath),
                strokePaint
            )


            if(drawingPath.isClosed and showPoints) {
                drawingPath.points().forEach {
                    pointMarker.apply {
                        point = it
                        draw(canvas)
                    }
                }
            }
        }
    }

    private fun drawMask(canvas: Canvas) {
        canvas.drawPath(maskPath, maskPaint)
        canvas.drawPath(getTrimmedPath(drawingPath), clearPaint)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    /**
     * The path area is cleared out of the mask, so the drawable is translucent.
     */
    @SuppressLint("WrongConstant")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
