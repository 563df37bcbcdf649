package brush.touch

import brush.model.BrushPath
import motion.MotionListener

/**
 * Draws a [BrushPath] through a [MotionListener].
 *
 * The first point, the middle points and the last point go to separate callbacks.
 */
fun drawPath(motionListener: MotionListener, brushPath: BrushPath) {
    drawPointsOf(motionListener, brushPath)
}

private fun drawPointsOf(
    listener: MotionListener,
    brushPath: BrushPath,
) {
    // A single-point path gets only onStart, because index 0 matches first. An empty path triggers
    // no callback.
    brushPath.points.forEachIndexed { index, point ->
        when (index) {
            0 -> listener.onStart(point.x, point.y, point.deltaTimeMs)
            brushPath.points.lastIndex -> listener.onEnd(
                point.x,
                point.y,
                point.deltaTimeMs
            )

            else -> listener.onUpdate(point.x, point.y, point.deltaTimeMs)
        }
    }
}
