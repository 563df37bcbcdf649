package brush.touch

import brush.model.BrushPath

/**
 * Listener notified when a brush stroke completes.
 *
 * Receives the finalized [brushPath].
 */
fun interface StrokeListener {
    /**
     * BrushStrokeController calls this on Up with a copy of the collected points.
     */
    fun onStrokeFinished(brushPath: BrushPath)
}
