/*
 * Shows an editable image under a trimming mask overlay and produces the cropped result. A
 * TrimmingMask subclass renders a view-sized overlay bitmap, fitted and centred by its own matrix,
 * which is rebuilt when the mask is assigned or the view size changes and is drawn over the image
 * in onDraw. Touches drive an editing tool: a second finger installs a MatrixTransformTool that
 * edits transformMatrix with scale, rotation and pan gestures, and the last finger lifting or a
 * cancel falls back to a ToggleTool. croppedImage maps the image into the mask's space and hands
 * both to applyMask.
 */
package com.linecorp.caldanor.ui.widget.imageEdit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import androidx.core.content.res.ResourcesCompat
import app.imageutil.applyMask
import app.imageutil.computeScaleInt
import app.imageutil.getMatrixScale
import app.imageutil.invert
import app.imageutil.mapToRect as mapRectToRect
import resources.R
import image.edit.tool.EditingTool
import image.edit.tool.MatrixTransformTool
import image.edit.tool.ToggleTool
import logging.Logger2
import gesture.PanGesture
import gesture.RotationGesture
import gesture.ScaleGesture

open class TrimmingImageView(context: Context)
    : BaseEditImageView(context) {

    /**
     * Subclasses supply size, bounds and drawing; the shared part keeps maskBitmap, the view-sized
     * overlay drawn by onDraw, and matrix, which fits the mask's own width by height into the
     * view.
     */
    abstract class TrimmingMask(val context: Context?) {

        abstract val width: Int
        abstract val height: Int

        abstract val bounds: Rect

        abstract fun generate(targetWidth: Int, targetHeight: Int)
        abstract fun createDrawable(matrix: Matrix): Drawable

        /**
         * Null until a generate succeeds and again after release; its size is what needsRegenerate
         * compares against.
         */
        var maskBitmap: Bitmap? = null

        /**
         * Maps mask coordinates to view coordinates; computeFitMatrix rewrites it on each real
         * generate, and bounds and the crop methods read it.
         */
        val matrix: Matrix = Matrix()

        val colorResId: Int = R.color.trimming_mask_overlay

        /**
         * Scale first, then translate so the scaled mask is centred: with a scale of 4, a 100x50
         * mask in a 400x400 target becomes 400x200 and moves down by (400 - 200) / 2 = 100. The
         * parameters shadow the mask's own size, hence this.width and this.height.
         */
        protected fun computeFitMatrix(width: Int, height: Int) {
            // resize overlay mask to match the target size
            val scale = computeScaleInt(this.width, this.height, width, height)
            val scaledWidth = this.width * scale
            val scaledHeight = this.height * scale

            matrix.reset()
            matrix.postScale(scale, scale)
            matrix.postTranslate((width - scaledWidth) / 2f, (height - scaledHeight) / 2f)
        }

        /**
         * After this the mask can still be used, because needsRegenerate treats a null bitmap as
         * needing a rebuild; a second call does nothing since the bitmap is already null.
         */
        open fun release() {
            maskBitmap?.recycle()
            maskBitmap = null
        }

        /**
         * A 0x0 target from a view not yet laid out is skipped, and the later onSizeChanged call
         * builds the overlay; an existing bitmap of the same size is kept, any other size is
         * rebuilt.
         */
        fun needsRegenerate(newWidth: Int, newHeight: Int): Boolean {
            if (newWidth <= 0 || newHeight <= 0) {
                Logger2.debug(
                    "The mask overlay target size is invalid(w = $newWidth, h = $newHeight), Skip generation."
                )
                return false
            }
            val overlay = maskBitmap
            if (overlay == null) {
                Logger2.debug("The mask overlay is null, needed to be generated.")
                return true
            }

            // regenerate if the target size changes.
            if (overlay.width == newWidth && overlay.height == newHeight) {
                Logger2.debug("The mask overlay is generated once and size is not changed. Skip generation.")
                return false
            }

            Logger2.debug(
                "The mask overlay is generated once but target size is changed(current=(${overlay.width},${overlay.height}, target=${newWidth},${newHeight}), needed to be generated."
            )
            return true
        }
    }

    abstract class BitmapMask protected constructor() : TrimmingMask(null) {

        protected val baseBitmap: Bitmap? = null

        override val width: Int = 0

        override val height: Int = 0

        /**
         * The mask's own rectangle placed in view coordinates by the fit matrix.
         */
        override val bounds: Rect
            get() = mapRectToRect(Rect(0, 0, width, height), matrix)


        /**
         * Bounds come from the matrix passed in, not from the mask's stored matrix.
         */
        override fun createDrawable(matrix: Matrix): Drawable {
            val drawable = BitmapDrawable(context?.resources, baseBitmap)
            drawable.bounds = mapRectToRect(Rect(0, 0, width, height), matrix)
            return drawable
        }

    }

    /**
     * Mask shaped by any Drawable; its size is the drawable's intrinsic size.
     */
    class DrawableMask(
        private val mask: Drawable,
        context: Context,
    ) : TrimmingMask(context) {

        override var width: Int = mask.intrinsicWidth
            private set

        override var height: Int = mask.intrinsicHeight
            private set

        override val bounds: Rect
            get() = mapRectToRect(Rect(0, 0, width, height), matrix)

        override fun generate(targetWidth: Int, targetHeight: Int) {
            if (!needsRegenerate(targetWidth, targetHeight)) {
                return
            }

            // Must run before drawing, because the drawable's bounds are derived from the fitted
            // matrix.
            computeFitMatrix(targetWidth, targetHeight)
            val overlay = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(overlay)
            // Mutated so changing its bounds does not affect other drawables sharing state with
            // it.
            val temp = mask.mutate()
            val originBounds = Rect(0, 0, mask.intrinsicWidth, mask.intrinsicHeight)
            temp.bounds = mapRectToRect(originBounds, matrix)
            temp.draw(canvas)

            // draw masked area
            val rect = Rect(0, 0, targetWidth, targetHeight)
            // SRC_OUT keeps the paint only where the canvas is still transparent, so pixels the
            // mask drew become a see-through window and everything around it gets the overlay
            // colour; a half-opaque mask pixel gets half-strength colour.
            val paint = Paint().apply {
                // The constructor requires a Context, so context is not null for this class.
                color = ResourcesCompat.getColor(context!!.resources, colorResId, null)
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
            }
            canvas.drawRect(rect, paint)

            maskBitmap = overlay
        }

        /**
         * Returns the mutated drawable, re-bounded by the given matrix; cropWithMask passes the
         * mask matrix followed by the inverse base matrix.
         */
        override fun createDrawable(matrix: Matrix): Drawable {
            val drawable = mask.mutate()
            drawable.bounds = mapRectToRect(Rect(0, 0, width, height), matrix)
            return drawable
        }
    }

    /**
     * Mask built from two bitmaps: the base one decides where the tint is cleared, and the overlay
     * one is drawn above the tint.
     */
    class CutoutBitmapMask : BitmapMask() {

        private val overlayBitmap: Bitmap? = null

        override fun generate(targetWidth: Int, targetHeight: Int) {
            if (!needsRegenerate(targetWidth, targetHeight)) {
                return
            }
            computeFitMatrix(targetWidth, targetHeight)
            val overlay = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(overlay)

            // draw base bitmap
            canvas.drawBitmap(baseBitmap!!, matrix, null)

            // draw masked area
            val rect = Rect(0, 0, targetWidth, targetHeight)
            // Same SRC_OUT step as DrawableMask: pixels the base bitmap covered are cleared, the
            // rest is tinted.
            val paint = Paint().apply {
                color = ResourcesCompat.getColor(context!!.resources, colorResId, null)
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
            }
            canvas.drawRect(rect, paint)

            // draw overlay bitmap on top
            canvas.drawBitmap(overlayBitmap!!, matrix, null)

            maskBitmap = overlay
        }

        /**
         * Bounds are the mask's own unmapped rectangle, the space cropWithCutoutMask maps the
         * image into.
         */
        fun getOverlayDrawable(): Drawable {
            val drawable = BitmapDrawable(context?.resources, overlayBitmap)
            drawable.bounds = Rect(0, 0, width, height)
            return drawable
        }

        fun getBaseDrawable(): Drawable {
            val drawable = BitmapDrawable(context?.resources, baseBitmap)
            drawable.bounds = Rect(0, 0, width, height)
            return drawable
        }
    }

    /**
     * A new mask is generated at the current view size before it is stored, so the invalidate that
     * follows can draw it. The old mask is released only if it is a different object, so
     * reassigning the same mask keeps its bitmap.
     */
    var trimmingMask: TrimmingMask? = null
        set(value) {
            if (value != null) {
                val old = field
                value.generate(width, height)
                field = value
                invalidate()
                if (old !== value) {
                    old?.release()
                }
            } else {
                field?.release()
                field = null
            }
        }

    /**
     * Maps the whole bitmap through displayMatrix to get its on-screen rect and passes it with the
     * mask bounds to animateClampedTransform, redrawing on each callback; it does nothing without
     * a bitmap or a mask. It runs as a MatrixTransformTool's onTouchDownAction.
     */
    private fun refreshMask() {
        val drawable = bitmap ?: return
        trimmingMask?.run {
            val targetRect = Rect(0, 0, drawable.width, drawable.height)
            val destRect = mapRectToRect(targetRect, displayMatrix)
            // When the gesture ends, the transform animates so the image's on-screen rect is
            // clamped against the mask bounds.
            animateClampedTransform(bounds, destRect) {
                invalidate()
            }
        }
    }

    /**
     * A new image clears the user transform unless it is to be kept.
     */
    override fun onBitmapChanged(bitmap: Bitmap, keepTransform: Boolean) {
        if (!keepTransform) {
            transformMatrix.reset()
        }
    }

    override fun onMatrixChanged() {
    }

    /**
     * Dropped while there is no bitmap, so callers apply the matrix again once an image is set, as
     * setImageWithBaseMatrix does.
     */
    protected fun updateImageMatrix(matrix: Matrix) {
        if (bitmap != null) {
            setImageMatrix(matrix)
        }
    }

    /**
     * Only a MatrixTransformTool gets callbacks: on touch up its editingObject is copied into
     * transformMatrix and displayMatrix is applied; on touch down refreshMask runs. Other tools
     * are stored as they are.
     */
    private fun changeEditingState(state: EditingTool<out Any>) {
        when (state) {
            is MatrixTransformTool -> {
                state.onTouchUpAction = {
                    transformMatrix.set(state.editingObject)
                    setImageMatrix(displayMatrix)
                }
                state.onTouchDownAction = {
                    refreshMask()
                }
            }
        }
        editingState = state
    }

    fun hasTransform(): Boolean {
        return !transformMatrix.isIdentity
    }

    fun resetTransform() {
        transformMatrix.reset()
        updateImageMatrix(displayMatrix)
        invalidate()
    }

    /**
     * Matrix.setValues needs at least nine values in baseMatrixValues; the matrix is applied only
     * after both the bitmap and the base matrix are set.
     */
    fun setImageWithBaseMatrix(image: Bitmap, baseMatrixValues: FloatArray) {
        updateBitmap(image, shouldKeepTransformMatrix)
        baseMatrix.setValues(baseMatrixValues)
        updateImageMatrix(displayMatrix)
    }

    /**
     * Brings image and mask into one space without the base matrix: the image goes through
     * theDisplayMatrix then the inverse base, the mask drawable through the mask matrix then the
     * inverse base. If the base matrix scales by 2, both are halved.
     */
    private fun cropWithMask(srcBitmap: Bitmap, mask: TrimmingMask): Bitmap {
        val invertBaseMatrix = invert(baseMatrix)
        val finalMatrix = Matrix(theDisplayMatrix)
        finalMatrix.postConcat(invertBaseMatrix)
        val croppedDrawableMatrix = Matrix(mask.matrix)
        croppedDrawableMatrix.postConcat(invertBaseMatrix)
        return applyMask(srcBitmap, finalMatrix, mask.createDrawable(croppedDrawableMatrix))
    }

    /**
     * Removes the mask's fit matrix instead, so the image lands in the mask's own width by height
     * space, where both cutout drawables have their bounds.
     */
    private fun cropWithCutoutMask(srcBitmap: Bitmap, mask: CutoutBitmapMask): Bitmap {
        val invertCropMatrix = invert(mask.matrix)
        val finalMatrix = Matrix(theDisplayMatrix)
        finalMatrix.postConcat(invertCropMatrix)
        return applyMask(srcBitmap, finalMatrix, mask.getBaseDrawable(), mask.getOverlayDrawable())
    }

    /**
     * Null without a bitmap or a mask; each read runs the crop again. CutoutBitmapMask is checked
     * first because it needs its two drawables.
     */
    val croppedImage: Bitmap? get() {
        val bitmap = bitmap ?: return null
        val trimmingMask = trimmingMask ?: return null
        val finalBitmap = when (trimmingMask) {
            is CutoutBitmapMask -> cropWithCutoutMask(bitmap, trimmingMask)
            else -> cropWithMask(bitmap, trimmingMask)
        }
        return finalBitmap
    }

    /**
     * The setter's null branch calls release again, which finds the bitmap already gone.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        trimmingMask?.release()
        trimmingMask = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The overlay is view-sized and already fitted, so it is drawn at the origin with no
        // matrix, over what super drew.
        trimmingMask?.maskBitmap?.run {
            canvas.drawBitmap(this, 0f, 0f, null)
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        Logger2.info("onSizeChanged, width: $width, height: $height, oldWidth: $oldWidth, oldHeight: $oldHeight")
        // Rebuilds only when needsRegenerate sees a new valid size.
        trimmingMask?.generate(this.width, this.height)
        if (!shouldKeepTransformMatrix) {
            transformMatrix.reset()
        }
        updateImageMatrix(displayMatrix)
    }

    /**
     * Every branch returns true; returning true for ACTION_DOWN, handled by else, keeps Android
     * sending the rest of the gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Each move is forwarded as onTouchDown to the current tool; a ToggleTool stays
                // active until a second finger lands.
                editingState.onTouchDown(event)
                invalidate()
                true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE -> {
                // After the tool handles the release, the view goes back to a ToggleTool so the
                // next gesture starts fresh.
                editingState.onTouchUp(event)
                // reset to toggle tool
                changeEditingState(ToggleTool())
                invalidate()
                true
            }
            // Lifting one of several fingers changes nothing; the tool runs until the last finger
            // is up.
            MotionEvent.ACTION_POINTER_UP -> {
                true
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (editingState is MatrixTransformTool) {
                    // do not switch
                    return true
                }
                // a drag in progress keeps its state
                if (editingState.isDragged()) {
                    return true
                }
                // At ACTION_POINTER_DOWN at least two pointers are down, so indexes 0 and 1 are
                // valid; the first two pointers seed every gesture even when a third finger lands.
                val p1 = PointF(event.getX(0), event.getY(0))
                val p2 = PointF(event.getX(1), event.getY(1))

                // Seeded with the transform's current scale so a pinch continues from it instead
                // of from 1.
                val scaleGesture = ScaleGesture(p1, p2, getMatrixScale(transformMatrix))
                val rotateGesture = RotationGesture(p1, p2)
                val panGesture = PanGesture(
                    p1,
                    p2,
                    RectF(
                        0f,
                        0f,
                        this.width.toFloat(),
                        this.height.toFloat()
                    )
                )
                // The tool edits transformMatrix and records the ids of all pointers down at this
                // moment.
                changeEditingState(MatrixTransformTool(
                    transformMatrix,
                    (0 until event.pointerCount).map { event.getPointerId(it) },
                ).apply {
                    addTransformer(scaleGesture)
                    addTransformer(rotateGesture)
                    addTransformer(panGesture)
                })

                true
            }
            else -> {
                true
            }
        }
    }
}
