/*
 * One undoable mask step. apply either draws its stroke onto the mask with eraser paint or, when a
 * snapshot is cached, clears the mask and draws that snapshot instead.
 */
package eraser

import android.graphics.Bitmap
import selrolin.MaskRenderer
import selrolin.StrokeTracker
import selrolin.createEraserPaint

class MaskEraseEntry(
  private val eraserMask: MaskRenderer,
  val eraserPath: StrokeTracker,
  var eraserMaskCache: Bitmap? = null,
) {
  fun apply() {
    val maskCache = eraserMaskCache
    if (maskCache == null) {
      createEraserPaint(eraserPath.width, eraserPath.eraserMode).let { eraserPaint ->
        eraserMask.drawPath(eraserPath.path, eraserPaint)
      }
    } else {
      eraserMask.run {
        clearLayers()
        draw(maskCache)
      }
    }
  }
}
