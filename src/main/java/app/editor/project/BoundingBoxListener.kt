/*
 * Callbacks for a drawing stroke, with positions in the handler's centroid coordinates.
 */
package app.editor.project

interface BoundingBoxListener {
    fun onTouchDown(x: Float, y: Float)
    fun onTouchMove(x: Float, y: Float)
    fun onTouchUp()
}
