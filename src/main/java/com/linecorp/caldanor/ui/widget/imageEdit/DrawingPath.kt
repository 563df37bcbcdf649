/*
 * Holds the lasso's traced points as a mutable list of PointF, together with a copy of the matrix
 * they are expressed under. An android Path is rebuilt from these points on every read of path.
 * Touch code adds points, tests hits on the two ends, drags single points while an optional
 * listener is told each moved index, and closes the trace. transform remaps every point when the
 * view matrix changes. Parceling writes density, the nine matrix values, the flattened coordinates
 * and the closed flag, and CREATOR reads them back in that same order.
 */
package com.linecorp.caldanor.ui.widget.imageEdit

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import app.imageutil.createCurvedPath
import app.imageutil.distance

/**
 * The points a lasso is traced through, in view coordinates under [matrix]; the outline is a
 * Catmull-Rom curve through them, closed once the trace meets its start.
 */
class DrawingPath(private val density: Float, matrix: Matrix) : Parcelable {
    enum class HitPosition { START_POINT, END_POINT, NONE }

    private val points = ArrayList<PointF>()
    /**
     * Copied, so later changes to the caller's matrix don't move this path's reference space;
     * transform updates it together with the points.
     */
    val matrix = Matrix(matrix)
    var isClosed = false
        private set
    private var pointIndexListener: ((Int) -> Unit)? = null

    val pointCount: Int get() = points.size
    val firstPoint: PointF? get() = points.firstOrNull()
    val lastPoint: PointF? get() = points.lastOrNull()
    /**
     * A new Path is built on each access, so a Path already handed out doesn't follow later point
     * changes.
     */
    val path: Path get() = toPath()

    /**
     * This is the live backing list, typed read-only: moves and transforms show up in it.
     */
    fun points(): List<PointF> = points

    fun isEmpty() = points.isEmpty()

    fun addPoint(x: Float, y: Float) {
        points.add(PointF(x, y))
    }

    fun closePath() {
        isClosed = true
    }

    /**
     * Reverses in place, so the first and last points swap, and hitTest's START_POINT and
     * END_POINT answers swap with them.
     */
    fun reversePath() = points.reverse()

    /** Maps the points from the current matrix's space into [newMatrix]'s. */
    fun transform(newMatrix: Matrix) {
        // The old matrix is inverted and then followed by the new one. With an old scale of 2 and
        // a new scale of 3, a point at (20, 40) goes back to (10, 20), then on to (30, 60).
        val inverse = Matrix().also { matrix.invert(it) }
        inverse.postConcat(newMatrix)
        val values = FloatArray(points.size * 2)
        points.forEachIndexed { i, point -> values[i * 2] = point.x; values[i * 2 + 1] = point.y }
        inverse.mapPoints(values)
        // The new values are written into the same PointF objects, so anyone holding them sees the
        // new positions.
        points.forEachIndexed { i, point -> point.set(values[i * 2], values[i * 2 + 1]) }
        matrix.set(newMatrix)
    }

    /**
     * 20 density-independent pixels: at density 3 this is 60 px, before hitTest's scale is
     * applied.
     */
    private val touchRadius get() = 20f * density

    fun hitTest(point: PointF, scale: Float = 1f): HitPosition {
        val first = firstPoint ?: return HitPosition.NONE
        return when {
            // START_POINT needs at least two points, so a single point can only report END_POINT.
            // When both ends are in reach, the start wins.
            points.size > 1 && distance(first, point) <= touchRadius * scale -> HitPosition.START_POINT
            distance(lastPoint!!, point) <= touchRadius * scale -> HitPosition.END_POINT
            else -> HitPosition.NONE
        }
    }

    /**
     * Returns the first point in reach in list order, or -1 when none is, so the earlier of two
     * overlapping points is picked.
     */
    fun hitPointIndex(point: PointF, scale: Float): Int =
        points.indexOfFirst { distance(it, point) <= touchRadius * scale }

    fun setPointIndexListener(listener: (Int) -> Unit) {
        pointIndexListener = listener
    }

    /**
     * An out-of-range index moves nothing, but the listener is still told that index.
     */
    fun movePoint(index: Int, x: Float, y: Float) {
        points.getOrNull(index)?.set(x, y)
        pointIndexListener?.invoke(index)
    }

    fun finishPointMove() {
        pointIndexListener = null
    }

    fun toPath(): Path {
        // Four or more points go through the curve helper; when it returns null, or there are
        // fewer points, straight lines join the points instead.
        if (points.size >= 4) createCurvedPath(points, isClosed, 0.5f, null)?.let { return it }
        return Path().apply {
            points.forEachIndexed { i, p -> if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y) }
            if (isClosed) close()
        }
    }

    /**
     * The clone gets fresh PointF objects and its own matrix copy, but not the listener.
     */
    fun clone(): DrawingPath = DrawingPath(density, matrix).also { copy ->
        points.forEach { copy.addPoint(it.x, it.y) }
        copy.isClosed = isClosed
    }

    fun release() = points.clear()

    /** Collects the curve's segments that end at [index], drawn when that point is being moved. */
    class AdjustmentPoint(private val index: Int) {
        val segments = Path()

        fun onSegment(from: Int, to: Int, segment: () -> Path) {
            if (from == index || to == index) segments.addPath(segment())
        }

        fun finish() {}
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(density)
        dest.writeFloatArray(FloatArray(9).also(matrix::getValues))
        dest.writeFloatArray(points.flatMap { listOf(it.x, it.y) }.toFloatArray())
        dest.writeInt(if (isClosed) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DrawingPath> {
            override fun createFromParcel(parcel: Parcel): DrawingPath {
                val density = parcel.readFloat()
                val matrix = Matrix().apply { setValues(parcel.createFloatArray()) }
                return DrawingPath(density, matrix).apply {
                    parcel.createFloatArray()!!.toList().chunked(2).forEach { addPoint(it[0], it[1]) }
                    isClosed = parcel.readInt() == 1
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<DrawingPath>(size)
        }
    }
}
