/*
 * Contract through which the brush UI reports its lifecycle events: reset, cancel, creation, moves
 * with an offset, finish, clear and brush selection.
 */
package app.editor.brush

import android.graphics.PointF
import drawtool.BrushView
import brush.model.Brush

interface BrushActionHandler {

    fun onBrushReset()
    fun onBrushCancelled()
    fun onBrushCreated(brushView: BrushView)
    fun onBrushMoved(brushView: BrushView, brushViewOffset: PointF)
    fun onBrushFinished(brushView: BrushView)
    fun onBrushCleared(brushView: BrushView)
    fun onBrushSelected(brush: Brush)
}
