/*
 * Edits a fresh copy of the touched point, not the caller's PointF.
 */
package image.edit.tool

import android.graphics.PointF

class PointTool(touchedPoint: PointF)
    : EditingTool<PointF>(PointF(touchedPoint.x, touchedPoint.y))
