package brush2

import android.graphics.Path
import android.graphics.PointF

import brush.model.Brush
import brush.model.BrushStyle

import brush.touch.BrushRenderer

import com.linecorp.caldanor.brush.core.model.BrushSetting

import motion.MotionListener

class BrushStroke(
    private val allBrushesRenderer: BrushRenderer,
    private val currentBrushRenderer: BrushRenderer,
    private val brush: Brush,
    setting: BrushSetting,
) : MotionListener {

    companion object {

        /**
         * Only these two styles can be drawn; the constructor rejects any other style.
         */
        fun isSupported(brush: Brush): Boolean {
            return when (brush.style) {
                is BrushStyle.Eraser -> true
                is BrushStyle.SolidCircle -> true
                else -> false
            }
        }
    }

    private val size = setting.sizePx
    /**
     * Non-colored settings, such as the eraser's, use color 0.
     */
    private val color = (setting as? BrushSetting.Colored)?.color ?: 0

    private val path = Path()
    private val startPoint = PointF()
    private val previousPoint = PointF()
    private val midPoint = PointF()

    init {
        if (!isSupported(brush)) {
            throw IllegalArgumentException("Unsupported brush style: ${brush.style}")
        }
    }


    private fun drawPath(path: Path) {
        when (brush.style) {
            is BrushStyle.SolidCircle -> currentBrushRenderer.drawPathColored(path, color, size)
            is BrushStyle.Eraser -> {
                // The eraser draws straight onto allBrushesRenderer, while solid strokes go to
                // currentBrushRenderer.
                allBrushesRenderer.drawPathStroke(path, size)
            }
            else -> {}
        }
    }


    private fun drawPoint(x: Float, y: Float) {
        when (brush.style) {
            is BrushStyle.SolidCircle -> currentBrushRenderer.drawDabColored(x, y, color, size)
            is BrushStyle.Eraser -> allBrushesRenderer.drawDab(x, y, size)
            else -> {}
        }
    }


    override fun onEnd(x: Float, y: Float, timeMs: Long) {
        if (previousPoint == unsetPoint) {
            // A onStart/onEnd pair without an onUpdate in between, so draw a dab.
            drawPoint(x, y)
        } else {
            // Draw the last segment from the start point, curving through the
            // previous point, to the current point.

            path.reset()
            path.moveTo(startPoint.x, startPoint.y)
            path.quadTo(previousPoint.x, previousPoint.y, x, y)
            drawPath(path)
        }

        // Runs after either branch, then clears currentBrushRenderer so the next stroke starts
        // from an empty layer.
        currentBrushRenderer.drawLayer(allBrushesRenderer, 0f, 0f)
        currentBrushRenderer.clear()
    }

    override fun onUpdate(x: Float, y: Float, timeMs: Long) {
        // With no stored point yet, only record this one. There are not enough points for a curve.
        if (previousPoint == unsetPoint) {
            previousPoint.set(x, y)
            return
        }

        // Curve through the previous point to the midpoint of the previous and current points.
        midPoint.set((previousPoint.x + x) / 2.0f, (previousPoint.y + y) / 2.0f)

        // Example: start (0,0), previous (4,0), current (8,4) gives midpoint (6,2). The curve ends
        // there.
        path.reset()
        path.moveTo(startPoint.x, startPoint.y)
        path.quadTo(previousPoint.x, previousPoint.y, midPoint.x, midPoint.y)
        drawPath(path)

        // The midpoint becomes the next curve's start, so successive curves meet end to end.
        startPoint.set(midPoint)
        previousPoint.set(x, y)
    }

    /**
     * Resetting previousPoint makes the next onUpdate only record its point, and lets onEnd tell
     * that no update came.
     */
    override fun onStart(x: Float, y: Float, timeMs: Long) {
        startPoint.set(x, y)
        previousPoint.set(unsetPoint)
    }
}
