/*
 * Maintains a mask bitmap and an optional blur twin that are masked by overlays, stroked with
 * paths and finally drawn onto a target canvas with DST_IN. resize must run first: it sizes the
 * layers from the source image and base matrix, then refills them from the overlay or with white.
 * Path, overlay and clear operations on the mask are mirrored onto the blur layer when it exists.
 * commitBlur overwrites that layer with a blurred copy of the mask, and resultBitmap prefers it
 * when drawTo places the result through transformMatrix.
 */
package selrolin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import app.imageutil.BrushViewFactory
import app.imageutil.getMatrixScale
import kotlin.math.ceil

class MaskRenderer {
    private var overlay: Bitmap? = null

    /**
     * A 1x1 placeholder until resize replaces it.
     */
    private var maskBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private var maskCanvas = Canvas(maskBitmap)
    private var blurBitmap: Bitmap? = null
    private var blurCanvas: Canvas? = null

    val baseMatrix = Matrix()
    private val transformMatrix = Matrix()

    private val dstInPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }
    private val clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val blurHelper = BrushViewFactory()

    /**
     * Each layer is copied, the overlay is composited onto the copy (DST_IN by default, keeping
     * mask pixels only where the overlay has alpha), and the copy replaces the original.
     */
    fun draw(overlayBitmap: Bitmap, matrix: Matrix = identityMatrix, paint: Paint? = dstInPaint) {
        drawLayer(overlayBitmap, matrix, paint, maskBitmap) { copiedCanvas, copiedBitmap ->
            replaceMaskLayer(copiedCanvas, copiedBitmap)
        }

        if (blurCanvas != null && blurBitmap != null) {
            drawLayer(
                overlayBitmap = overlayBitmap,
                matrix = matrix,
                paint = paint,
                bitmap = blurBitmap!!,
            ) { copiedCanvas, copiedBitmap ->
                replaceBlurLayer(copiedCanvas, copiedBitmap)
            }
        }
    }

    /**
     * Draws the source bitmap on the copied destination bitmap and invokes the replace methods.
     */
    private fun drawLayer(
        overlayBitmap: Bitmap,
        matrix: Matrix,
        paint: Paint?,
        bitmap: Bitmap,
        replace: (Canvas, Bitmap) -> Unit,
    ) {
        val copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val copyCanvas = Canvas(copyBitmap)
        copyCanvas.drawBitmap(overlayBitmap, matrix, paint)
        replace(copyCanvas, copyBitmap)
    }

    /**
     * Replaces the mask bitmap and canvas (since the copies in draw are mutable).
     */
    private fun replaceMaskLayer(copiedCanvas: Canvas, copiedBitmap: Bitmap) {
        maskCanvas = copiedCanvas
        // The previous bitmap is recycled, so any reference obtained earlier through
        // maskBitmapCopy or resultBitmap becomes unusable.
        maskBitmap.recycle()
        maskBitmap = copiedBitmap
    }

    /**
     * Replaces the blur bitmap and canvas (since the copies in draw() are mutable).
     */
    private fun replaceBlurLayer(copiedCanvas: Canvas, copiedBitmap: Bitmap) {
        blurCanvas = copiedCanvas
        blurBitmap!!.recycle()
        blurBitmap = copiedBitmap
    }

    fun setOverlay(bitmap: Bitmap?) {
        overlay = bitmap
    }

    fun drawOverlay() {
        // Without an overlay both layers become fully opaque white, so drawTo with DST_IN keeps
        // the whole target.
        if (overlay == null) {
            fillWhite()
            return
        }

        clearLayers()

        maskCanvas.drawBitmap(overlay!!, identityMatrix, null)
        blurCanvas?.drawBitmap(overlay!!, identityMatrix, null)
    }

    fun drawPath(path: Path, paint: Paint) {
        maskCanvas.drawPath(path, paint)
        blurCanvas?.drawPath(path, paint)
    }

    fun clearLayers() {
        maskCanvas.drawRect(Rect(0, 0, maskBitmap.width, maskBitmap.height), clearPaint)
        if (blurCanvas != null && blurBitmap != null) {
            blurCanvas!!.drawRect(Rect(0, 0, blurBitmap!!.width, blurBitmap!!.height), clearPaint)
        }
    }

    fun fillWhite() {
        maskCanvas.drawColor(Color.WHITE)
        blurCanvas?.drawColor(Color.WHITE)
    }

    fun commitBlur() {
        blurCanvas?.drawBitmap(
            blurHelper.blur(maskBitmap),
            identityMatrix,
            Paint().apply {
                // SRC replaces the blur layer's pixels outright instead of blending over the old
                // ones.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
            },
        )
    }

    /**
     * Returns the live mask instance itself, not a duplicate.
     */
    val maskBitmapCopy get() = maskBitmap
    val resultBitmap get() = blurBitmap ?: maskBitmap

    fun transformMatrix(update: Matrix.() -> Unit) {
        transformMatrix.update()
    }

    /**
     * Resizes and redraws the canvases on the mask bitmap.
     */
    fun resize(sourceImageWidth: Int, sourceImageHeight: Int, baseMatrix: Matrix, isBlurEnabled: Boolean = false) {
        maskBitmap.recycle()

        val scale = getMatrixScale(baseMatrix)
        // Example: a 1001 px wide source at scale 0.5 gives ceil(500.5) = 501.
        val width = ceil(sourceImageWidth * scale).toInt()
        val height = ceil(sourceImageHeight * scale).toInt()

        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        maskCanvas = Canvas(maskBitmap)

        if (isBlurEnabled) {
            blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            blurCanvas = Canvas(blurBitmap!!)
        } else {
            blurBitmap?.recycle()
            blurBitmap = null
            blurCanvas = null
        }

        drawOverlay()

        this.baseMatrix.reset()
        // The inverse scale maps mask pixels back to source-image size; scale 0.5 gives a factor
        // of 2.
        this.baseMatrix.postScale(1f / scale, 1f / scale)
    }

    fun drawTo(canvas: Canvas, debug: Boolean = false) {
        // In debug mode the mask itself is drawn; otherwise DST_IN trims the canvas's existing
        // content to the mask's alpha.
        canvas.drawBitmap(resultBitmap, transformMatrix, if (debug) null else dstInPaint)
    }
}
