/*
 * Declares the drawing surface that stroke renderers draw paths, dabs and bitmaps into.
 * BrushStrokeController holds one surface for the stroke in progress and one for all strokes, and
 * replacePaths wipes the second through clear.
 */
package brush.touch

import android.graphics.Bitmap
import android.graphics.Path
import brush.model.DabRenderInfo

/**
 * A renderer that draws brush strokes.
 */
interface BrushRenderer {
    fun drawPathStroke(path: Path, size: Float)
    fun drawPathColored(path: Path, color: Int, size: Float)
    fun setColor(color: Int)
    fun clear()
    fun drawLayer(renderer: BrushRenderer, left: Float, top: Float)
    fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, alpha: Int)
    fun drawTinted(bitmap: Bitmap, tintColor: Int)
    fun drawDab(x: Float, y: Float, size: Float)
    fun drawDabColored(x: Float, y: Float, color: Int, size: Float)
    fun drawDabs(dabList: List<DabRenderInfo>)
}
