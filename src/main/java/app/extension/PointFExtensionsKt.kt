/*
 * Component-wise PointF arithmetic; each operator returns a new PointF and leaves both operands
 * unchanged.
 */
package app.extension

import android.graphics.PointF

operator fun PointF.plus(pointB: PointF) =
    PointF(x + pointB.x, y + pointB.y)

operator fun PointF.times(scale: Float) =
    PointF(x * scale, y * scale)

operator fun PointF.minus(pointB: PointF) =
    PointF(x - pointB.x, y - pointB.y)
