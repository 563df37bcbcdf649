/*
 * Turns two-finger movement into Matrix changes, with one class each for scale, rotation and pan.
 * Each starts from the two touch-down points and keeps the last distance, angle or midpoint it
 * saw. Each transform call post-applies only the change since then, so the points must arrive in
 * the same order on every call.
 */
package gesture

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.atan2
import kotlin.math.hypot
import transformer.MatrixTransformer

/**
 * Midpoint of two points: the pivot for scale and rotation, and the position the pan follows.
 */
private fun mid(a: PointF, b: PointF) = PointF((a.x + b.x) / 2, (a.y + b.y) / 2)

/** Pinch: scales by the change of the two points' distance, about their midpoint. */
class ScaleGesture(point0: PointF, point1: PointF, private var scale: Float) : MatrixTransformer<Matrix> {
    private var lastDistance = hypot(point1.x - point0.x, point1.y - point0.y)

    override fun transform(target: Matrix, touchPoints: List<PointF>) {
        if (touchPoints.size < 2 || lastDistance == 0f) return
        val distance = hypot(touchPoints[1].x - touchPoints[0].x, touchPoints[1].y - touchPoints[0].y)
        // Clamps the total scale, not the step: with scale 4 and the distance tripling, 12 is cut
        // to 10, so the factor is 2.5.
        val factor = (scale * distance / lastDistance).coerceIn(MIN_SCALE, MAX_SCALE) / scale
        val center = mid(touchPoints[0], touchPoints[1])
        target.postScale(factor, factor, center.x, center.y)
        scale *= factor
        // Kept even when the scale was clamped, so pinching back in shrinks at once.
        lastDistance = distance
    }

    private companion object {
        const val MIN_SCALE = 0.5f
        const val MAX_SCALE = 10f
    }
}

/** Twist: rotates by the change of the two points' angle, about their midpoint. */
class RotationGesture(point0: PointF, point1: PointF) : MatrixTransformer<Matrix> {
    private var lastAngle = angle(point0, point1)

    private fun angle(a: PointF, b: PointF) = Math.toDegrees(atan2((b.y - a.y).toDouble(), (b.x - a.x).toDouble())).toFloat()

    override fun transform(target: Matrix, touchPoints: List<PointF>) {
        if (touchPoints.size < 2) return
        val angle = angle(touchPoints[0], touchPoints[1])
        val center = mid(touchPoints[0], touchPoints[1])
        // Going from 179 to -179 degrees gives a step of -358, which turns the matrix the same way
        // as +2.
        target.postRotate(angle - lastAngle, center.x, center.y)
        lastAngle = angle
    }
}

/** Pan: moves with the two points' midpoint while it stays inside [bounds]. */
class PanGesture(point0: PointF, point1: PointF, private val bounds: RectF) : MatrixTransformer<Matrix> {
    private var last = mid(point0, point1)

    override fun transform(target: Matrix, touchPoints: List<PointF>) {
        if (touchPoints.size < 2) return
        val center = mid(touchPoints[0], touchPoints[1])
        if (!bounds.contains(center.x, center.y)) return
        target.postTranslate(center.x - last.x, center.y - last.y)
        last = center
    }
}
