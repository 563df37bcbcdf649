/*
 * Drags one point of a DrawingPath to the touch position, clamped inside validRect. It records the
 * raw touch in the caller's touchedPoint and ends the move on touch up.
 */
package image.edit.tool

import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import com.linecorp.caldanor.ui.widget.imageEdit.DrawingPath

class PathPointMoveTool(drawingPath: DrawingPath, private var touchedPoint: PointF,
                        private var pointIndex: Int, private val validRect: RectF)
    : EditingTool<DrawingPath>(drawingPath) {

    override fun onTouchDown(event: MotionEvent) {

        // A negative index means no point is selected, so nothing moves and the base count is not
        // incremented.
        if(pointIndex < 0) {
            return
        }
        // With left 0 and right 100, a touch at x 120 moves the point to 100.
        val x = event.x.coerceIn(validRect.left, validRect.right)
        val y = event.y.coerceIn(validRect.top, validRect.bottom)

        // The listener is registered before movePoint, so any index the path reports through it
        // replaces pointIndex for later events.
        editingObject.setPointIndexListener {
            pointIndex = it
        }
        editingObject.movePoint(pointIndex, x, y)
        // touchedPoint receives the unclamped coordinates.
        touchedPoint.set(event.x, event.y)

        super.onTouchDown(event)
    }

    override fun onTouchUp(event: MotionEvent) {
        editingObject.finishPointMove()
        super.onTouchUp(event)
    }
}
