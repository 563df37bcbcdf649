/*
 * Tests whether a view, moved by its own transform matrix, overlaps a rectangle at the origin with
 * targetRect's size; targetRect's left and top are ignored. The four mapped corners form a closed
 * path. That path becomes a region clipped to the rectangle, and any non-empty intersection with
 * it returns true.
 */
package app.imageutil

import android.graphics.Path
import android.graphics.Rect
import android.graphics.Region
import android.view.View

fun View.intersectsRect(targetRect: Rect): Boolean {
    val targetRegion =
        Region().apply { set(0, 0, targetRect.width(), targetRect.height()) }

    val vertices = floatArrayOf(
        0f, 0f,
        0f, height.toFloat(),
        width.toFloat(), height.toFloat(),
        width.toFloat(), 0f
    )

    val mappedMatrix = matrix
    val mappedVertices = FloatArray(vertices.size)

    mappedMatrix.mapPoints(mappedVertices, vertices)

    val viewPath = Path().apply {
        moveTo(mappedVertices[0], mappedVertices[1])
        lineTo(mappedVertices[2], mappedVertices[3])
        lineTo(mappedVertices[4], mappedVertices[5])
        lineTo(mappedVertices[6], mappedVertices[7])
        close()
    }

    val viewRegion = Region().apply { setPath(viewPath, targetRegion) }
    if (!targetRegion.quickReject(viewRegion)) {
        if (targetRegion.op(viewRegion, Region.Op.INTERSECT)) {
            return true
        }
    }
    return false
}
