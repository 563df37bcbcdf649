/*
 * Shows a bitmap through a fit matrix combined with a pan matrix, and keeps an off-screen ARGB
 * buffer and layer bounds for drawing. Subclasses react through onBitmapChanged, onMatrixChanged
 * and onAnimationFinished. The pan matrix is saved into a Bundle, and restoring it sets
 * shouldKeepTransformMatrix. Pan corrections go through createMatrixAnimator, which steps the nine
 * matrix values into imageMatrix and keeps isAnimate true while it runs.
 */
package com.linecorp.caldanor.ui.widget.imageEdit

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import app.extension.getViewDimensionPixels
import app.extension.toFloatArray
import app.imageutil.computeScaleInt
import image.edit.tool.EditingTool
import image.edit.tool.ToggleTool
import resources.R

open class BaseEditImageView(context: Context) : AppCompatImageView(context) {

    @Volatile
    protected var bitmap: Bitmap? = null
        set(value) {
            field = value
            // Calls super because the overridden setImageBitmap calls updateBitmap, which would
            // assign this property again and recurse.
            super.setImageBitmap(value)
        }

    var baseMatrix: Matrix = Matrix() // 1. fit center
        set(value) {
            // Copies the values into the existing instance, so later changes to the caller's
            // matrix do not reach baseMatrix.
            field.set(value)
            onMatrixChanged()
        }

    val transformMatrix: Matrix = Matrix() // 2. pan

    /**
     * A 1x1 placeholder until resizeOffScreenBuffer gives it real dimensions.
     */
    protected var offScreenBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    protected var offScreenCanvas: Canvas = Canvas(offScreenBitmap)

    protected var editingState: EditingTool<out Any> = ToggleTool()

    private val layerBounds: RectF = RectF()

    var shouldKeepTransformMatrix = false
        private set

    var touchEnabled: Boolean = true

    protected var isAnimate: Boolean = false

    protected val isEditing: Boolean
        get() = editingState !is ToggleTool

    init {
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // When touch is disabled the event is reported as consumed, so neither children nor
        // onTouchEvent see it.
        return if (touchEnabled) {
            super.dispatchTouchEvent(event)
        } else {
            true
        }
    }

    fun updateBitmap(bitmap: Bitmap, keepTransform: Boolean = false) {
        // Assigning the same instance again is ignored, so onBitmapChanged does not run twice for
        // one bitmap.
        if (this.bitmap == bitmap) return
        this.bitmap = bitmap

        onBitmapChanged(bitmap, keepTransform)
    }

    protected open fun onBitmapChanged(bitmap: Bitmap, keepTransform: Boolean) {}

    protected open fun onMatrixChanged() {}

    // Extends the layer bounds by the cursor's dimensions so the cursor can be drawn past the view edges
    protected fun BrushCursorView?.updateLayerBounds() {
        // With no cursor view, the layer covers exactly the view's own bounds.
        val brushCursorView = this ?: run {
            layerBounds.set(
                0f,
                0f,
                this@BaseEditImageView.width.toFloat(),
                this@BaseEditImageView.height.toFloat()
            )
            return
        }

        // Cursor size widens the layer on the left and right, and the offset widens it on the top
        // and bottom; a 100x200 view with size 10 and offset 20 gives (-10, -20, 110, 220).
        val x = brushCursorView.getViewDimensionPixels(R.dimen.brush_cursor_size)
        val y = brushCursorView.getViewDimensionPixels(R.dimen.brush_cursor_offset)
        layerBounds.set(
            0f - x,
            0f - y,
            this@BaseEditImageView.width.toFloat() + x,
            this@BaseEditImageView.height.toFloat() + y
        )
    }

    override fun setImageBitmap(bm: Bitmap?) {
        // A null bitmap is ignored, and the current bitmap stays shown.
        if (bm != null)
            updateBitmap(bm)
    }

    protected open fun resetMatrix(shouldResetTransform: Boolean = true) {
        baseMatrix.reset()
        if (shouldResetTransform) transformMatrix.reset()
        theDisplayMatrix.reset()
    }

    protected val theDisplayMatrix: Matrix = Matrix()
    protected val displayMatrix: Matrix
        get() {
            // Base first, then pan, so the pan applies in view coordinates after fitting. The same
            // instance is returned on every read and overwritten, so callers that keep it must
            // copy it.
            theDisplayMatrix.set(baseMatrix)
            theDisplayMatrix.postConcat(transformMatrix)
            return theDisplayMatrix
        }

    protected fun fitBitmap(bitmapWidth: Int, bitmapHeight: Int) {
        // Both post calls add to whatever baseMatrix already holds, so it needs a reset first for
        // a clean fit. With scale 2, a 400x300 bitmap in a 1000x800 view is drawn at 800x600,
        // centered with dx = 100 and dy = 100.
        val scale = computeScaleInt(bitmapWidth, bitmapHeight, width, height)
        val dx: Float = (width - (scale * bitmapWidth)) / 2f
        val dy: Float = (height - (scale * bitmapHeight)) / 2f
        baseMatrix.postScale(scale, scale)
        baseMatrix.postTranslate(dx, dy)
    }

    // Animates the transform so that the display rect comes back into reach of the movable rect
    protected fun animateClampedTransform(
        movableRect: Rect,
        displayRect: Rect,
        updateHandler: ((FloatArray) -> Unit)?
    ) {
        // Only the translation entries are changed; scale and skew stay as they are.
        val existValues = FloatArray(9)
        transformMatrix.getValues(existValues)
        val finalValues = existValues.copyOf()

        // horizontal
        if (displayRect.right < movableRect.left) {
            // Example: display right edge at 50 and movable left at 100 adds 50 to the pan,
            // bringing the right edge to 100.
            finalValues[Matrix.MTRANS_X] = finalValues[Matrix.MTRANS_X] - displayRect.right + movableRect.left
        }
        if (displayRect.left > movableRect.right) {
            finalValues[Matrix.MTRANS_X] = finalValues[Matrix.MTRANS_X] - displayRect.left + movableRect.right
        }

        // vertical
        if (displayRect.bottom < movableRect.top) {
            finalValues[Matrix.MTRANS_Y] = finalValues[Matrix.MTRANS_Y] - displayRect.bottom + movableRect.top
        }
        if (displayRect.top > movableRect.bottom) {
            finalValues[Matrix.MTRANS_Y] = finalValues[Matrix.MTRANS_Y] - displayRect.top + movableRect.bottom
        }

        // Nothing is animated when the display rect already reaches the movable rect.
        if (!finalValues.contentEquals(existValues)) {
            // The origin must be captured before setValues, because displayMatrix reads
            // transformMatrix. The pan holds its final value at once, and only imageMatrix is
            // animated toward it.
            val originMatrix = Matrix(displayMatrix)
            transformMatrix.setValues(finalValues)

            val finalMatrix = Matrix(displayMatrix)
            createMatrixAnimator(
                originMatrix,
                finalMatrix,
                updateHandler
            ).apply {
                duration = 150 // ms
                start()
            }
        }
    }

    protected fun resizeOffScreenBuffer(width: Int, height: Int) {
        // The old bitmap is recycled, so anything still holding it or the old canvas must not draw
        // with it.
        offScreenBitmap.recycle()
        offScreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        offScreenCanvas = Canvas(offScreenBitmap)
        // Starts the new buffer fully transparent.
        clearOffScreen()
    }

    override fun onSaveInstanceState(): Parcelable? {
        val parent = super.onSaveInstanceState()
        return bundleOf(
            "transformMatrix" to transformMatrix.toFloatArray(),
            "parentState" to parent
        )
    }

    @Suppress("DEPRECATION")
    override fun onRestoreInstanceState(state: Parcelable?) {
        val parent = if (state is Bundle) {
            val matrixValues = state.getFloatArray("transformMatrix")
            transformMatrix.setValues(matrixValues)
            // API 33 and later use the typed getParcelable overload; older versions use the
            // deprecated one, which is why the deprecation warning is suppressed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                state.getParcelable<Parcelable>("parentState")
            } else {
                state.getParcelable("parentState", Parcelable::class.java)
            }
        } else {
            state
        }
        // Set after every restore, including states that are not Bundles.
        shouldKeepTransformMatrix = true
        super.onRestoreInstanceState(parent)
    }

    protected open fun onAnimationFinished() {}

    protected fun createMatrixAnimator(
        originMatrix: Matrix,
        destinationMatrix: Matrix,
        onUpdate: ((FloatArray) -> Unit)?
    ): ValueAnimator {
        val originValues = originMatrix.toFloatArray()
        val finalValues = destinationMatrix.toFloatArray()
        // Per-element difference, so each of the nine entries moves linearly on its own.
        val deltaValues = finalValues.mapIndexed { index, it ->
            it - originValues[index]
        }.toFloatArray()

        return ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                // Example: MTRANS_X going from 0 to 50 is 20 at fraction 0.4.
                val newValues = originValues.mapIndexed { index, value ->
                    value + deltaValues[index] * (it.animatedFraction)
                }.toFloatArray()

                imageMatrix.setValues(newValues)
                onUpdate?.invoke(newValues)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    isAnimate = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Removing all listeners also drops the update listener, so this animator is
                    // not meant to be restarted.
                    animation.removeAllListeners()
                    onAnimationFinished()
                    isAnimate = false
                }
            })
        }
    }

    protected fun Canvas.withLayer(
        action: () -> Unit
    ) {
        // Drawing inside action lands in an offscreen layer clipped to layerBounds, and is
        // composited back when the canvas is restored.
        val saveCount = saveLayer(layerBounds, null)

        action()

        restoreToCount(saveCount)
    }

    protected fun clearOffScreen() {
        // CLEAR mode wipes every pixel to transparent, whatever is already drawn there.
        offScreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    companion object
}
