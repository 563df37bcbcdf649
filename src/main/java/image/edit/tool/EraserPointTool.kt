/*
 * Extends the eraser StrokeTracker with the position of each down and up event, then runs the base
 * counting and callbacks.
 */
package image.edit.tool

import android.view.MotionEvent
import selrolin.StrokeTracker

class EraserPointTool(val pointId: Int, private var eraserPath: StrokeTracker)
    : EditingTool<StrokeTracker>(eraserPath) {

    override fun onTouchDown(event: MotionEvent) {
        eraserPath.continueStroke(event.x, event.y)
        super.onTouchDown(event)
    }

    override fun onTouchUp(event: MotionEvent) {
        eraserPath.continueStroke(event.x, event.y)
        super.onTouchUp(event)
    }
}
