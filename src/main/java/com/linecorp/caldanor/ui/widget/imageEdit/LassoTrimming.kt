/*
 * Keeps a lasso path drawn over an image, with its undo/redo history, start and end markers, and
 * saving to a Parcel. The path in history.current is the one being edited, and the overlay draws
 * that same object. Each change (undo, redo, saveState, clearAll, applyMatrix) goes through the
 * history first and then calls updatePaths, so the overlay and markers follow the new current
 * path. writeToParcel writes the path, color, width and density in the order the Parcel
 * constructor reads them back.
 */
package com.linecorp.caldanor.ui.widget.imageEdit

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import app.imageutil.distance
import app.imageutil.getBoundsArea
import drawing.PathDrawable
import drawing.PointMarker
import image.edit.tool.EditingTool
import tool.Marker
import image.edit.tool.PathPointMoveTool
import image.edit.tool.PointTool
import logging.Logger2
import java.util.LinkedList

class LassoTrimming(initDrawingPath: DrawingPath?, strokeColor: Int, strokeWidth: Float, private val density: Float) : Parcelable {
    private val overlay: PathDrawable = PathDrawable(initDrawingPath ?: createEmptyPath(), strokeColor)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LassoTrimming> = object : Parcelable.Creator<LassoTrimming> {
            override fun createFromParcel(parcel: Parcel): LassoTrimming {
                return LassoTrimming(parcel)
            }

            override fun newArray(size: Int): Array<LassoTrimming?> {
                return arrayOfNulls(size)
            }
        }
    }

    private val history: PathHistory = PathHistory(initDrawingPath ?: createEmptyPath())
    private val pathOutline: PointMarker
    private val anchorMarker: PointMarker

    init {
        // Points the overlay at the history's path object, so later edits to the current path show
        // without copying it.
        overlay.drawingPath = currentPath()
        overlay.setStrokeWidth(strokeWidth)
        pathOutline = createPaint()
        anchorMarker = createPaint()
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, using the typed readParcelable
     * overload from API 33 on. A null path is logged, and the primary constructor then starts from
     * an empty path.
     */
    constructor(parcel: Parcel) :
        this(
            (if (Build.VERSION.SDK_INT < 33) {
                parcel.readParcelable<DrawingPath>(DrawingPath::class.java.classLoader)
            } else {
                parcel.readParcelable(DrawingPath::class.java.classLoader, DrawingPath::class.java)
            }).also {
                if (it == null) Logger2.i("Couldn't load DrawingPath from the $parcel")
            },
            parcel.readInt(),
            parcel.readFloat(),
            parcel.readFloat()
        )

    private fun createEmptyPath(): DrawingPath {
        return DrawingPath(density, Matrix())
    }

    /**
     * Sizes are scaled by density, so at density 2 the marker has a 40px radius and a 6px stroke.
     */
    private fun createPaint(): PointMarker {
        return PointMarker().apply {
            setRadius(20f * density)
            setStrokeWidth(3f * density)
            setColor(Color.WHITE)
        }
    }

    private class PathHistory(initPath: DrawingPath) {
        var current: DrawingPath = initPath
            private set
        private val undoStack: BoundedList<DrawingPath> = BoundedList(100)
        private val redoStack: BoundedList<DrawingPath> = BoundedList(100)
        val matrix: Matrix = Matrix()

        init {
            matrix.set(current.matrix)
        }

        /**
         * A new save empties the redo stack. It then applies the element's matrix to current and
         * pushes a clone, so later edits to current do not change the saved entry.
         */
        fun save(element: DrawingPath): Boolean {
            redoStack.forEach(DrawingPath::release)
            redoStack.clear()
            applyMatrix(element.matrix)
            return undoStack.add(element.clone())
        }

        fun clear() {
            undoStack.forEach(DrawingPath::release)
            undoStack.clear()
            redoStack.forEach(DrawingPath::release)
            redoStack.clear()
            current.release()
        }

        fun hasRedo(): Boolean {
            return redoStack.isNotEmpty()
        }

        fun hasUndo(): Boolean {
            return undoStack.isNotEmpty()
        }

        /**
         * Pushes a clone of current onto the undo stack and restores the newest redo entry. That
         * entry is transformed by the shared matrix so it lines up with the current view.
         */
        fun redo() {
            if (hasRedo()) {
                undoStack.add(current.clone())
                current = redoStack.removeLast()
                current.transform(matrix)
            }
        }

        // Drops a single redo entry while the current path has fewer than two points.
        fun discardRedo() {
            if (redoStack.size == 1 && current.pointCount < 2) {
                redoStack.removeLast()
            }
        }

        /**
         * Be careful, this call will change both matrix and path
         */
        fun applyMatrix(value: Matrix) {
            matrix.set(value)
            current.transform(matrix)
        }

        /**
         * Mirrors redo: current goes onto the redo stack, the newest undo entry becomes current,
         * and the shared matrix is applied to it.
         */
        fun undo() {
            if (hasUndo()) {
                redoStack.add(current.clone())
                current = undoStack.removeLast()
                current.transform(matrix)
            }
        }
    }

    // Drops the oldest entry once maxSize is reached.
    private class BoundedList<E>(private val maxSize: Int) : LinkedList<E>() {
        override fun add(element: E): Boolean {
            // With a zero limit nothing is stored, but the add still reports success.
            if (maxSize == 0) return true
            if (size == maxSize)
                // remove() takes the head, which is the oldest entry because add appends at the
                // tail and undo/redo take from the tail. With a limit of 100, the 101st save drops
                // the first one.
                remove()

            return super.add(element)
        }
    }

    private fun currentPath(): DrawingPath = history.current

    /**
     * The path counts as trimmable only when getBoundsArea of its bounds is above 4.
     */
    private fun hasEnoughPoints(): Boolean = getBoundsArea(currentPath().path) > 4

    private fun updatePaths() {
        overlay.drawingPath = currentPath()
        updateOutlines()
    }

    fun updateOutlines() {
        // pathOutline marks where the path starts and anchorMarker marks where it ends, where
        // drawing continues.
        pathOutline.point = currentPath().firstPoint
        anchorMarker.point = currentPath().lastPoint
    }

    /**
     * A touch counts as moved only when it has travelled more than 15 units from where it began.
     */
    fun isTouchMoved(touchedPoint: PointF, currentPoint: PointF): Boolean =
        15f < distance(touchedPoint, currentPoint)

    fun clearAll() {
        history.clear()
        updatePaths()
    }

    /**
     * Paths with fewer than 20 points only refresh the overlay. Longer paths close when the last
     * point hits the start point. The tolerance 2/scale shrinks when zoomed in, for example 0.5 at
     * scale 4.
     */
    fun tryClosePath(scale: Float) {
        currentPath().lastPoint?.run {
            if (currentPath().pointCount < 20) {
                updatePaths()
                return
            }
            if (currentPath().hitTest(this, 2f / scale) == DrawingPath.HitPosition.START_POINT) {
                currentPath().closePath()
            }
        }
    }

    fun createPointDragger(touchedPoint: PointF, pointId: Int): Marker {
        return Marker(currentPath(), touchedPoint, pointId, RectF(overlay.drawableBounds))
    }

    override fun describeContents(): Int {
        return 0
    }

    fun draw(canvas: Canvas) {
        // The markers are hidden once the path is closed. The overlay is drawn last, so it sits
        // above the markers.
        if (!isClosed) {
            pathOutline.draw(canvas)
            anchorMarker.draw(canvas)
        }
        overlay.draw(canvas)
    }

    val canRedo: Boolean get() = history.hasRedo()
    val canUndo: Boolean get() = history.hasUndo()
    val path: Path get() = Path(currentPath().path)
    val isClosed: Boolean get() = currentPath().isClosed
    /**
     * canTrim needs either a closed path or a large enough area, and isReadyToTrim needs both.
     */
    val canTrim: Boolean get() = currentPath().isClosed || hasEnoughPoints()
    val isReadyToTrim: Boolean get() = currentPath().isClosed && hasEnoughPoints()

    fun containsPoint(point: PointF): Boolean = overlay.drawableBounds.contains(point.x.toInt(), point.y.toInt())

    /**
     * On a closed path, points can be grabbed only while showPoints is on. The state is saved
     * before moving a point, so the move can be undone.
     */
    fun startInteraction(startPoint: PointF): EditingTool<Any>?  {
        if (isClosed) {
            if (!overlay.showPoints) return null
            val hitPointIndex: Int = currentPath().hitPointIndex(startPoint, 1.5f)
            if (hitPointIndex != -1) {
                saveState()
                return PathPointMoveTool(currentPath(), startPoint, hitPointIndex, RectF(overlay.drawableBounds))
            }
        } else {
            // On an open path, touching the end continues the stroke. Touching the start reverses
            // the path first, so the stroke grows from that end. Any other touch returns null.
            val hit: DrawingPath.HitPosition = currentPath().hitTest(startPoint)
            if (hit == DrawingPath.HitPosition.END_POINT)
                return PointTool(startPoint)

            if (hit == DrawingPath.HitPosition.START_POINT) {
                currentPath().reversePath()
                return PointTool(startPoint)
            }
        }
        return null
    }

    fun redo() {
        history.redo()
        updatePaths()
    }

    fun discardRedo() {
        history.discardRedo()
    }

    fun saveState() {
        history.save(currentPath())
        updatePaths()
    }

    fun setFillEnabled(value: Boolean) {
        overlay.showPoints = value
    }

    /**
     * The mask is the bitmap's rectangle mapped into display coordinates by displayMatrix.
     */
    fun clipToBitmap(bitmapWidth: Int, bitmapHeight: Int, displayMatrix: Matrix) {
        overlay.maskPath = Path().also {
            it.addRect(
                RectF(0f, 0f, bitmapWidth.toFloat(), bitmapHeight.toFloat()),
                Path.Direction.CW
            )
            it.transform(displayMatrix)
        }
    }

    /**
     * Maps the bitmap rectangle to the screen and rounds it into overlay.drawableBounds in place.
     * containsPoint and the drag tools' limits then use those bounds.
     */
    fun updateBounds(bitmapWidth: Int, bitmapHeight: Int, displayMatrix: Matrix) {
        RectF(0f, 0f, bitmapWidth.toFloat(), bitmapHeight.toFloat()).run {
            displayMatrix.mapRect(this)
            round(overlay.drawableBounds)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeParcelable(overlay.drawingPath, flags)
            writeInt(overlay.strokeColor)
            writeFloat(overlay.strokeWidth)
            writeFloat(density)
        }
    }

    fun undo() {
        history.undo()
        updatePaths()
    }

    fun applyMatrix(matrix: Matrix) {
        history.applyMatrix(matrix)
        updatePaths()
        if (currentPath().pointCount > 2) updateOutlines()
    }
}
