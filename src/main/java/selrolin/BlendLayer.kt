/*
 * Renders a source bitmap into an offscreen layer scaled by the base matrix, then masks it with an
 * overlay through DST_IN. The layer's size is fixed at construction. draw does nothing until
 * setOverlayBitmap has supplied a non-null bitmap.
 */
package selrolin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import app.extension.toFloatArray
import app.imageutil.getMatrixScale
import kotlin.math.ceil

class BlendLayer(private val sourceBitmap: Bitmap, baseMatrix: Matrix) {
    /**
     * Bitmap of the source image
     */
    val layerBitmap =
        run {
            // Dimensions round up, so a 101 px wide source at scale 0.5 gives ceil(50.5) = 51 px.
            val scale = getMatrixScale(baseMatrix)
            Bitmap.createBitmap(
                ceil(sourceBitmap.width * scale).toInt(),
                ceil(sourceBitmap.height * scale).toInt(),
                Bitmap.Config.ARGB_8888,
            )
        }

    /**
     * Canvas on which to draw the source image
     */
    private val layerCanvas = Canvas(layerBitmap)

    private val scaledMatrix = Matrix(baseMatrix).also {
        val values = it.toFloatArray()
        // Drops the translation so the scaled source lands at the layer's origin rather than at
        // its on-screen offset.
        it.postTranslate(-values[Matrix.MTRANS_X], -values[Matrix.MTRANS_Y])
    }

    /**
     * Bitmap of the overlay image used as mask
     */
    private var overlay: Bitmap? = null

    private val overlayPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    fun draw() {
        if (overlay != null) {
            layerCanvas.drawBitmap(sourceBitmap, scaledMatrix, null)
            // DST_IN keeps the source just drawn only where the overlay has alpha.
            layerCanvas.drawBitmap(overlay!!, identityMatrix, overlayPaint)
        }
    }

    fun setOverlayBitmap(bitmap: Bitmap?) {
        overlay = bitmap
    }
}
