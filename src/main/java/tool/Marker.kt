package tool

import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import com.linecorp.caldanor.ui.widget.imageEdit.DrawingPath
import image.edit.tool.EditingTool

/**
 * Traces the lasso: while the pointer [pointerId] moves, its positions (kept inside [validRect])
 * are added to the path, each at least [MIN_STEP] px from the last.
 */
class Marker(drawingPath: DrawingPath, touchedPoint: PointF, val pointerId: Int, private val validRect: RectF) :
    EditingTool<DrawingPath>(drawingPath) {

    init {
        if (drawingPath.isEmpty()) addPoint(touchedPoint.x, touchedPoint.y)
    }

    private fun addPoint(x: Float, y: Float) {
        val px = x.coerceIn(validRect.left, validRect.right)
        val py = y.coerceIn(validRect.top, validRect.bottom)
        val last = editingObject.lastPoint
        if (last == null || Math.hypot((px - last.x).toDouble(), (py - last.y).toDouble()) >= MIN_STEP) {
            editingObject.addPoint(px, py)
        }
    }

    override fun onTouchDown(event: MotionEvent) {
        val index = event.findPointerIndex(pointerId)
        if (index >= 0) addPoint(event.getX(index), event.getY(index))
        super.onTouchDown(event)
    }

    private companion object {
        const val MIN_STEP = 4.0
    }
}
