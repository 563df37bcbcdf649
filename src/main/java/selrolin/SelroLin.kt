/*
 * Edits a scaled copy of a source mask with erase and restore strokes. setSourceMask creates the
 * working mask, tints the source black and keeps an immutable snapshot that drawOverlay restores.
 * setMaskBitmap supplies the erase limit and the scratch layer that Erase strokes need.
 * applyStroke writes each mode's gray into the mask, extractMask turns those exact grays into hint
 * colors, and getScaledMask returns the mask at source size.
 */
package selrolin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import app.extension.toFloatArray
import app.imageutil.getMatrixScale
import kotlin.math.ceil
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc
import org.opencv.core.Scalar

/**
 * Editor for doing erase operations on a mask
 */
class SelroLin : MatConversions {
    /**
     * Canvas over restoreMaskBitmap, created in setMaskBitmap.
     */
    private var resultCanvas: Canvas? = null

    /**
     * The mask bitmap in which subject parts get transparent
     */
    private var eraseMaskBitmap: Bitmap? = null

    /**
     * The mask bitmap used for restoring erased parts
     */
    private var restoreMaskBitmap: Bitmap? = null

    private var maskBitmap: Bitmap? = null

    /**
     * Immutable snapshot from setSourceMask, used to reset the mask.
     */
    private var maskCopyBitmap: Bitmap? = null

    private var maskCanvas: Canvas? = null

    /**
     * Size of the source mask, used to scale the mask back.
     */
    private val maskSize = Point()

    /**
     * Returns the working mask itself, not a copy.
     */
    val maskBitmapCopy get() = maskBitmap

    private val brushPaint: Paint by lazy { createBrushPaint() }

    private val clearPaint =
        Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

    private fun createBrushPaint() =
        Paint().apply {
            color = Color.argb(0, 1, 1, 1)
            strokeWidth = 1f
        }

    fun drawOverlay() {
        if (maskCopyBitmap == null) {
            return
        }

        // Clear mask canvas
        maskCanvas?.drawRect(
            Rect(0, 0, maskBitmap?.width ?: 0, maskBitmap?.height ?: 0),
            clearPaint,
        )

        // Redraws the snapshot from setSourceMask, which discards every stroke applied since then.
        maskCanvas?.drawBitmap(maskCopyBitmap!!, identityMatrix, null)
    }

    fun copyFrom(other: SelroLin) {
        maskSize.set(other.maskSize.x, other.maskSize.y)
        // The other editor's bitmaps are shared by reference, so strokes from either editor change
        // the same pixels; the erase and restore layers are not taken over.
        maskBitmap = other.maskBitmap
        maskCopyBitmap = other.maskCopyBitmap
        if (maskBitmap != null) {
            maskCanvas = Canvas(maskBitmap!!)
        }
    }

    fun drawBitmap(bitmap: Bitmap, matrix: Matrix = identityMatrix) {
        maskCanvas?.drawBitmap(bitmap, matrix, null)
    }

    fun applyStroke(path: Path, eraserPathPaint: Paint, eraserMode: EraserMode) {
        val strokePaint = createStrokePaint(eraserPathPaint, eraserMode)

        var mat: Mat? =
            if (eraseMaskBitmap != null) {
                eraseMaskBitmap!!.bitmapToMat()
            } else {
                null
            }
        // An empty kernel makes OpenCV dilate with a 3x3 rectangle, which grows the erase mask's
        // opaque area by one pixel so strokes reach slightly past its edge.
        mat?.let { Imgproc.dilate(it, it, Mat()) }
        val dilatedMaskBitmap = mat?.matToBitmap()
        // Native memory is freed right after conversion; only the Bitmap is kept.
        mat?.release()

        // Erase requires setMaskBitmap first; otherwise dilatedMaskBitmap!! throws.
        if (eraserMode == EraserMode.Erase) {
            // The stroke goes on the result layer, is cut by DST_IN to the dilated eraseMaskBitmap,
            // then that layer is drawn onto the mask.
            resultCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            resultCanvas
                ?.drawPath(path, strokePaint)

            resultCanvas?.drawBitmap(
                dilatedMaskBitmap!!,
                identityMatrix,
                Paint().apply {
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                },
            )

            restoreMaskBitmap?.let {
                // Because resultCanvas targets restoreMaskBitmap, this lays the trimmed stroke
                // onto the mask.
                maskCanvas?.drawBitmap(it, identityMatrix, null)
            }
        } else {
            // Restore strokes go straight onto the mask with no clipping.
            maskCanvas
                ?.drawPath(path, strokePaint)
        }
    }

    private fun createStrokePaint(strokePaint: Paint, eraserMode: EraserMode) = Paint().apply {
        strokeWidth = strokePaint.strokeWidth
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = false

        // Both modes paint an opaque gray (131 for Erase, 254 for Restore), which extractMask
        // later matches exactly; antialiasing is off, so no blended edge pixels break that match.
        color = eraserMode.getPaintColorInt()
    }

    fun setSourceMask(sourceMaskBitmap: Bitmap, baseMatrix: Matrix) {
        val scale = getMatrixScale(baseMatrix)

        val bitmap =
            Bitmap.createBitmap(
                ceil(sourceMaskBitmap.width * scale).toInt(),
                ceil(sourceMaskBitmap.height * scale).toInt(),
                Bitmap.Config.ARGB_8888,
            )
        // The original size is kept so getScaledMask can undo the scale.
        maskSize.set(sourceMaskBitmap.width, sourceMaskBitmap.height)

        Canvas(bitmap).apply {
            drawPaint(brushPaint)

            val matrix = Matrix(baseMatrix).also {
                val values = it.toFloatArray()
                // The translation is dropped so the mask starts at the bitmap's origin.
                it.postTranslate(-values[Matrix.MTRANS_X], -values[Matrix.MTRANS_Y])
            }

            // SRC_IN with black keeps each source pixel's alpha but sets its color to black.
            val colorFilter =
                PorterDuffColorFilter(
                    Color.BLACK,
                    PorterDuff.Mode.SRC_IN,
                )
            drawBitmap(
                sourceMaskBitmap,
                matrix,
                Paint().apply {
                    this.colorFilter = colorFilter
                },
            )

            maskCanvas = this
        }

        // An immutable copy, so later strokes on the bitmap don't alter the snapshot.
        maskCopyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        maskBitmap = bitmap
    }

    /**
     * Mask bitmap scaled back to the size of the source mask.
     */
    fun getScaledMask(): Bitmap? =
        maskBitmap?.let {
            // Filtering is off, so pixel colors stay exact instead of blending.
            Bitmap.createScaledBitmap(it, maskSize.x, maskSize.y, false)
        }

    /**
     * Releases the erase and restore layers; the working mask and the snapshot are left alone.
     */
    fun recycleBitmaps() {
        eraseMaskBitmap?.recycle()
        restoreMaskBitmap?.recycle()
    }

    fun setMaskBitmap(maskBitmap: Bitmap) {
        val scaledMaskBitmap = Bitmap.createScaledBitmap(maskBitmap, maskBitmap.width, maskBitmap.height, false)
        val resMaskBitmap =
            Bitmap.createBitmap(scaledMaskBitmap.width, scaledMaskBitmap.height, Bitmap.Config.ARGB_8888)

        eraseMaskBitmap = scaledMaskBitmap
        restoreMaskBitmap = resMaskBitmap

        // Erase strokes are composed on this canvas before they reach the mask.
        resultCanvas = Canvas(resMaskBitmap)
    }

    // Paints erased and restored areas in their hint colors on a transparent mask
    fun extractMask(): Bitmap? =
        maskBitmap?.bitmapToMat()?.run {
            val erased =
                Mat().also {
                    val eraserColor = EraserMode.Erase.getPaintColorScalar()
                    // With equal bounds, inRange selects only pixels that match all four channels
                    // exactly, for example (131,131,131,255) for Erase.
                    Core.inRange(
                        /* src = */ this,
                        /* lowerb = */ eraserColor,
                        /* upperb = */ eraserColor,
                        /* dst = */ it,
                    )
                }
            val restored =
                Mat().also {
                    val restoredColor = EraserMode.Restore.getPaintColorScalar()
                    Core.inRange(
                        /* src = */ this,
                        /* lowerb = */ restoredColor,
                        /* upperb = */ restoredColor,
                        /* dst = */ it,
                    )
                }
            Scalar(0.0, 0.0, 0.0, 0.0).let {
                // Both selections were computed before this reset, so clearing to transparent
                // first does not lose them; the hint colors then overwrite only the matched
                // pixels.
                setTo(it)
                setTo(EraserMode.Erase.getHintColorScalar(), erased)
                setTo(EraserMode.Restore.getHintColorScalar(), restored)
            }
            // The Mats are released only after matToBitmap has copied their pixels.
            matToBitmap().also {
                erased.release()
                restored.release()
                release()
            }
        }
}
