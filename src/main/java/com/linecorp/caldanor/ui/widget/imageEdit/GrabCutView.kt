/*
 * Runs OpenCV grab-cut over a masked source bitmap and the lasso mask that made it, then draws the
 * source through the resulting cut-out. setMaskImage must come first: it sizes the eraser mask and
 * the marker to the source and fits the image to the view. performGrabCut(true) seeds the cut from
 * the lasso. After each touch stroke is recorded, performGrabCut(false) refines the cut from the
 * current mask plus the strokes. The eraser mask, the marker and the history share the source's
 * pixel space, and displayMatrix maps that space onto the screen.
 */
package com.linecorp.caldanor.ui.widget.imageEdit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.view.MotionEvent
import app.imageutil.applyEraserMask
import app.imageutil.getMatrixScale
import com.linecorp.caldanor.model.viewmodel.ViewStateOwner
import com.linecorp.caldanor.model.viewmodel.ViewStateStore
import eraser.MarkerEraseEntry
import eraser.MarkerEraserHistory
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.imgproc.Imgproc
import selrolin.BlendLayer
import selrolin.EraserMode
import selrolin.MaskRenderer
import selrolin.MatConversions
import selrolin.SelroLin
import selrolin.StrokeTracker
import selrolin.createEraserPaint
import selrolin.identityMatrix

/**
 * The automatic cut-out and its fine tuning: OpenCV's grab-cut separates the subject inside the
 * lasso's mask; erase and restore strokes mark sure background and foreground for the next run.
 * The layers are kept at the masked image's own size.
 */
@SuppressLint("ViewConstructor")
class GrabCutView(context: Context) : EraserImageView(context), ViewStateOwner, MatConversions {
    override var viewStateStore: ViewStateStore? = null

    private var sourceBitmap: Bitmap? = null
    private var lassoMask: Bitmap? = null
    private val eraserMask = MaskRenderer()
    val marker = SelroLin()
    val history = MarkerEraserHistory(eraserMask, marker)
    var grabCutAnimationCanvas: BlendLayer? = null
        private set
    private var tracker: StrokeTracker? = null

    /** Maps the layers (the masked image's pixels) onto the view. */
    val displayMatrixForMask: Matrix get() = Matrix(displayMatrix)

    /**
     * Rebuilt on every read by applying the current eraser mask to the source; null before
     * setMaskImage.
     */
    val croppedImage: Bitmap? get() = sourceBitmap?.let { applyEraserMask(it, eraserMask) }

    fun setMaskImage(maskedImage: Bitmap, mask: Bitmap) {
        // A repeated call with the same bitmap instance keeps the existing masks and strokes.
        if (sourceBitmap === maskedImage) return
        sourceBitmap = maskedImage
        lassoMask = mask
        eraserMask.resize(maskedImage.width, maskedImage.height, identityMatrix)
        // The lasso is scaled without filtering to the source's size, so it lines up pixel for
        // pixel with the layers.
        marker.setSourceMask(Bitmap.createScaledBitmap(mask, maskedImage.width, maskedImage.height, false), identityMatrix)
        fitToView()
    }

    private fun fitToView() {
        val source = sourceBitmap ?: return
        // Before layout the view has no size; onSizeChanged calls this again once it has one.
        if (width == 0 || height == 0) return
        resetMatrix()
        fitBitmap(source.width, source.height)
        imageMatrix = displayMatrix
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitToView()
    }

    /**
     * Runs grab-cut: the first run starts from the lasso (probable subject inside, background
     * outside); later runs start from the current cut, with the marked strokes as sure background
     * (erase) or sure subject (restore).
     */
    fun performGrabCut(isInitial: Boolean) {
        val source = sourceBitmap ?: return
        // Rescaled on each run, because lassoMask is kept at its original size.
        val lasso = Bitmap.createScaledBitmap(lassoMask ?: return, source.width, source.height, false)
        val image = source.bitmapToMat().convertColor(Imgproc.COLOR_RGBA2RGB)
        val inside = alphaOf(lasso)
        // Every pixel starts as sure background, so pixels outside the lasso can never become
        // subject.
        val mask = Mat(image.size(), CvType.CV_8UC1, Scalar(Imgproc.GC_BGD.toDouble()))
        if (isInitial) {
            mask.setTo(Scalar(Imgproc.GC_PR_FGD.toDouble()), inside)
        } else {
            // Each setTo overwrites the one before it. The current cut, where its alpha is
            // nonzero, overrides the lasso's probable background, and the stroke marks override
            // both.
            mask.setTo(Scalar(Imgproc.GC_PR_BGD.toDouble()), inside)
            alphaOf(eraserMask.resultBitmap).also { mask.setTo(Scalar(Imgproc.GC_PR_FGD.toDouble()), it) }.release()
            marker.getScaledMask()?.bitmapToMat()?.let { marks ->
                mask.setTo(Scalar(Imgproc.GC_BGD.toDouble()), grayOf(marks, EraserMode.Erase))
                mask.setTo(Scalar(Imgproc.GC_FGD.toDouble()), grayOf(marks, EraserMode.Restore))
            }
        }
        // The empty Rect and fresh model Mats go unused as a starting point, because
        // GC_INIT_WITH_MASK starts from mask; each run does ITERATIONS passes.
        Imgproc.grabCut(image, mask, Rect(), Mat(), Mat(), ITERATIONS, Imgproc.GC_INIT_WITH_MASK)
        // Subject: sure or probable foreground (odd GC values 1 and 3).
        val subject = Mat()
        // In numbers: a probable-subject value of 3 gives 3 AND 1 = 1, while a probable-background
        // value of 2 gives 0.
        Core.bitwise_and(mask, createBlankMat(1, mask.size()), subject)
        val result = Mat(image.size(), CvType.CV_8UC4, Scalar(0.0, 0.0, 0.0, 0.0))
        // Subject pixels become opaque white and all others stay fully transparent, so the bitmap
        // works as an alpha mask.
        result.setTo(Scalar(255.0, 255.0, 255.0, 255.0), subject)
        val resultBitmap = result.matToBitmap()
        // Frees the native memory of these Mats; the two bitmaps stay in use.
        listOf(image, inside, mask, subject, result).forEach { it.release() }

        // The new cut replaces all layers. An initial run also becomes the overlay and starts a
        // fresh history, while a later run is pushed as an undoable layer.
        eraserMask.clearLayers()
        eraserMask.draw(resultBitmap, identityMatrix, null)
        if (isInitial) {
            eraserMask.setOverlay(resultBitmap)
            history.clearHistory()
        } else {
            history.addLayer(eraserMask.maskBitmapCopy)
        }
        // Set last: a new layer tells that this run is done.
        grabCutAnimationCanvas = BlendLayer(source, identityMatrix).apply {
            setOverlayBitmap(resultBitmap)
            draw()
        }
    }

    /**
     * Splits RGBA and frees the colour channels; the caller owns the returned alpha Mat.
     */
    private fun alphaOf(bitmap: Bitmap): Mat {
        val channels = ArrayList<Mat>()
        val rgba = bitmap.bitmapToMat()
        Core.split(rgba, channels)
        rgba.release()
        channels.take(3).forEach { it.release() }
        return channels[3]
    }

    /**
     * A pixel becomes 255 only if it exactly matches the mode's paint colour, otherwise 0.
     */
    private fun grayOf(marks: Mat, mode: EraserMode): Mat =
        Mat().also { Core.inRange(marks, mode.getPaintColorScalar(), mode.getPaintColorScalar(), it) }

    fun undo() {
        if (!history.hasUndo()) return
        history.undo()
        invalidate()
    }

    fun redo() {
        if (!history.hasRedo()) return
        history.redo()
        invalidate()
    }

    /** Drops every adjustment since the first cut-out. */
    fun reset() {
        marker.drawOverlay()
        history.clearHistory(clearMask = true)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = sourceBitmap ?: return
        val matrix = displayMatrix
        // In restore mode, or whenever the dim paint has any alpha, a dimmed full copy is drawn
        // first, so removed areas can still be seen to paint back.
        if (currentEraserMode == EraserMode.Restore || semiTransparentPaint.alpha != 0) {
            canvas.drawBitmap(source, matrix, semiTransparentPaint)
        }
        canvas.withLayer {
            canvas.drawBitmap(source, matrix, null)
            // The mask takes the current display matrix on each frame, so zoom and pan move it
            // together with the image.
            eraserMask.transformMatrix { set(matrix) }
            eraserMask.drawTo(canvas)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no image, touches are refused, so they go to the views behind.
        if (sourceBitmap == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Divides the brush width by the display scale to get image pixels: a 40 px brush
                // at scale 2 marks 20 source pixels.
                val width = eraserWidthPx / getMatrixScale(displayMatrix)
                tracker = StrokeTracker(currentEraserMode, Path(), width, PointF(0f, 0f), displayMatrix)
                    .also { it.startStroke(event.x, event.y) }
                previewWindow?.showAt(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                tracker?.continueStroke(event.x, event.y)
                previewWindow?.moveTo(event.x, event.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker?.let { stroke ->
                    stroke.continueStroke(event.x, event.y)
                    // The finished stroke goes to history, which applies it as a marker entry, so
                    // it can be undone.
                    history.afterOnTouchEnd(stroke) {
                        with(history) { MarkerEraseEntry(stroke).applyEntry() }
                    }
                }
                // Cleared at the end of each gesture, so a later MOVE without a DOWN extends
                // nothing.
                tracker = null
                previewWindow?.dismiss()
            }
        }
        // Once an image is set, every event is consumed, so the view keeps receiving the whole
        // gesture.
        invalidate()
        return true
    }

    private companion object {
        const val ITERATIONS = 5
    }
}

/** Shows where the last grab-cut or the marked strokes changed the cut, fading out. */
class HintOverlayView(context: Context) : android.view.View(context) {
    private var hint: Bitmap? = null
    private val hintMatrix = Matrix()

    fun updateHint(bitmap: Bitmap, matrix: Matrix) {
        hint = bitmap
        // The matrix is copied, so later changes to the caller's matrix don't shift the hint.
        hintMatrix.set(matrix)
        visibility = VISIBLE
        alpha = 1f
        // Each call shows the hint fully opaque, waits HINT_MS before the fade starts, and sets it
        // GONE when the fade ends.
        animate().alpha(0f).setStartDelay(HINT_MS).withEndAction { visibility = GONE }.start()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        hint?.let { canvas.drawBitmap(it, hintMatrix, null) }
    }

    private companion object {
        const val HINT_MS = 600L
    }
}
