/*
 * Turns touch coordinates into a smoothed path in mask space. Each point is mapped through the
 * inverse of the view transform, shifted by the base translation and joined with quadratic curves.
 * The path and matrix are copied, so later changes to the arguments don't affect the stroke.
 */
package selrolin

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF

/**
 * Smoothens user input.
 */
class StrokeTracker(
    val eraserMode: EraserMode,
    path: Path,
    val width: Float,
    baseMatrixTarns: PointF,
    transformMatrix: Matrix,
) {
    val path = Path(path)

    private val transformMatrix = Matrix(transformMatrix)
    private val inverseMatrix =
        Matrix().also {
            // If the matrix can't be inverted, invert returns false and inverseMatrix stays the
            // identity.
            transformMatrix.invert(it)
        }
    private val basePoint = PointF(baseMatrixTarns.x, baseMatrixTarns.y)

    private var lastPoint: PointF? = null

    private fun mapPoint(x: Float, y: Float): PointF {
        val point = floatArrayOf(x, y)
        inverseMatrix.mapPoints(point)
        return PointF(point[0] - basePoint.x, point[1] - basePoint.y)
    }

    fun startStroke(x: Float, y: Float) {
        val point = mapPoint(x, y)
        path.moveTo(point.x, point.y)
        lastPoint = PointF(point.x, point.y)
    }

    fun continueStroke(x: Float, y: Float) {
        val point = mapPoint(x, y)
        val mp = PointF()
        val xy = PointF()

        if (lastPoint == null) {
            lastPoint = PointF(point.x, point.y)
        }

        lastPoint?.let {
            mp.set(it.x, it.y)
            xy.set((point.x + it.x) / 2, (point.y + it.y) / 2)
            it.set(point.x, point.y)
        }

        // The curve ends at the midpoint and uses the previous point as its control: last (0,0)
        // and new (10,4) give quadTo(0,0,5,2).
        path.quadTo(mp.x, mp.y, xy.x, xy.y)
    }
}
