/*
 * Runs a lasso crop editor on top of BaseEditImageView. Single touches drive a LassoTrimming path,
 * and a second finger builds a MatrixTransformTool that combines scale, rotation and pan.
 * transitionState wires each EditingTool's touch callbacks before making it current, and endTouch
 * always returns to a ToggleTool. Each matrix change re-runs the trimming's bounds, clip and
 * matrix so the path stays on the image. A closed path is cached in the offscreen bitmap by
 * onAnimationFinished and shown by onDraw. Cropping maps the path through the inverse display
 * matrix back into bitmap coordinates.
 */
package com.linecorp.caldanor.ui.widget.imageEdit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent

import app.extension.viewDpToPx
import app.imageutil.cropToPath
import app.imageutil.cropWithBorder
import app.imageutil.getMatrixScale
import app.imageutil.invert
import app.imageutil.mapToRect

import image.edit.tool.EditingTool
import image.edit.tool.MatrixTransformTool
import image.edit.tool.PathPointMoveTool
import image.edit.tool.PointTool
import tool.Marker as Selection
import image.edit.tool.ToggleTool

import sticker.error.StickerRuntimeException

import gesture.PanGesture
import gesture.RotationGesture
import gesture.ScaleGesture

import logging.Logger2

import resources.R

import androidx.core.content.res.ResourcesCompat

import androidx.core.os.bundleOf

/**
 * The view owns the trimming and switches the current editing tool in response to touch events.
 */
class LassoImageEditView(context: Context) : BaseEditImageView(context) {

    /**
     * This is a var because onRestoreInstanceState swaps in the parcelled instance.
     * DEFAULT_PADDING is in dp and is converted to pixels here.
     */
    private var trimming =
        LassoTrimming(
            DrawingPath(
                context.resources.displayMetrics.density,
                theDisplayMatrix
            ),
            ResourcesCompat.getColor(resources, R.color.lasso_trimming_mask, null),
            viewDpToPx(DEFAULT_PADDING).toFloat(),
            resources.displayMetrics.density
        )

    private var sizeChangeListener: OnSizeChangeListener? = null

    private var trimmingUpdateListener: OnTrimmingUpdateListener? = null

    var onSizeChangeListener
        get() = sizeChangeListener
        set(listener) { sizeChangeListener = listener }

    var onTrimmingUpdateListener
        get() = trimmingUpdateListener
        set(listener) { trimmingUpdateListener = listener }

    @Suppress("SameParameterValue")
    fun setShowPathPoints(value: Boolean) {
        trimming.setFillEnabled(value)
    }

    /**
     * keepTransform is not read, so every bitmap change refits the image through refreshImage.
     */
    override fun onBitmapChanged(
        bitmap: Bitmap,
        keepTransform: Boolean
    ) {
        refreshImage()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Logger2.info("onSizeChanged, width: $w, height: $h, oldWidth: $oldw, oldHeight: $oldh")
        // The transform survives a resize only when shouldKeepTransformMatrix is set.
        if (!shouldKeepTransformMatrix) {
            resetMatrix()
        }
        // The offscreen buffer is resized to the new view size before the listener is notified.
        resizeOffScreenBuffer(w, h)
        sizeChangeListener?.onSizeChanged()
    }

    /**
     * 刷新图片：重置变换矩阵，适应位图尺寸，更新镂空遮罩
     */
    private fun refreshImage() {
        // With no bitmap, nothing is reset.
        bitmap?.let {
            val bitmapWidth = it.width
            val bitmapHeight = it.height
            // The matrix is fitted to the bitmap, then applied to both the image and the trimming.
            // After that, the trimming's bounds and clip are recomputed from the bitmap size.
            resetMatrix()
            fitBitmap(bitmapWidth, bitmapHeight)
            applyMatrix(displayMatrix)
            updateTrimmingMatrices(bitmapWidth, bitmapHeight)
        }
    }

    /**
     * 根据位图尺寸和theDisplayMatrix更新路径矩阵
     */
    private fun updateTrimmingMatrices(bitmapWidth: Int, bitmapHeight: Int) {
        // Both calls depend on the bitmap size and theDisplayMatrix, so they are re-run wherever
        // either may have changed.
        trimming.updateBounds(bitmapWidth, bitmapHeight, theDisplayMatrix)
        trimming.clipToBitmap(bitmapWidth, bitmapHeight, theDisplayMatrix)
    }

    /**
     * 同步镂空遮罩与图片变换
     */
    private fun syncTrimmingWithImage() {
        bitmap?.let {
            // Only a closed path is resynced and recached here, because an open path is drawn live
            // in onDraw.
            if (trimming.isClosed) {
                updateTrimmingMatrices(it.width, it.height)
                onAnimationFinished()
            }
        }
    }

    /**
     * 更新图片变换操作后的变换矩阵和镂空遮罩
     */
    private fun updateTransformFromBitmap() {
        bitmap?.let {
            // This animates from the bitmap's current on-screen rectangle toward a transform
            // clamped against the view rectangle. Each frame applies imageMatrix, resyncs a closed
            // path and redraws.
            animateClampedTransform(
                Rect(0, 0, width, height),
                mapToRect(
                    Rect(0, 0, it.width, it.height),
                    theDisplayMatrix
                )
            ) { _ ->
                applyMatrix(imageMatrix)
                syncTrimmingWithImage()
                invalidate()
            }
        }
    }

    /**
     * Callbacks are attached only for the three tool types matched here; any other tool becomes
     * current without them.
     */
    private fun transitionState(state: EditingTool<out Any>) {
        when (state) {
            is MatrixTransformTool -> {
                // When the gesture ends, its matrix is copied into transformMatrix and the display
                // matrix is reapplied.
                state.onTouchUpAction = {
                    transformMatrix.set(state.editingObject)
                    applyMatrix(displayMatrix)
                    syncTrimmingWithImage()
                }
                state.onTouchDownAction = {
                    bitmap?.let {
                        updateTransformFromBitmap()
                        updateTrimmingMatrices(it.width, it.height)
                        onAnimationFinished()
                    }
                }
            }
            is PathPointMoveTool -> {
                state.onTouchUpAction = { onAnimationFinished() }
                state.onTouchDownAction = { onAnimationFinished() }
            }
            is Selection -> {
                // The path closing attempt gets the current zoom scale, read from transformMatrix.
                state.onTouchDownAction = {
                    val scale = getMatrixScale(transformMatrix)
                    trimming.tryClosePath(scale)
                    onAnimationFinished()
                }
            }
            else -> {}
        }
        // The tool becomes current only after its callbacks are set.
        editingState = state
    }

    /**
     * The finishing tool gets the up event, then control returns to a neutral ToggleTool.
     */
    private fun endTouch(event: MotionEvent) {
        editingState.onTouchUp(event)
        transitionState(ToggleTool())
    }

    private fun applyMatrix(matrix: Matrix) {
        imageMatrix = matrix
        trimming.applyMatrix(matrix)
    }

    /**
     * The cache is cleared before the trimming so the next onDraw shows no stale outline. The
     * listener then sees the emptied trimming.
     */
    fun commitTrimming() {
        clearOffScreen()
        trimming.clearAll()
        trimmingUpdateListener?.onTrimmingUpdated(trimming)
    }

    fun canCrop() = trimming.isReadyToTrim

    fun undo() {
        trimming.undo()
        refreshView()
        trimmingUpdateListener?.onTrimmingUpdated(trimming)
    }

    private fun refreshView() {
        onAnimationFinished()
        invalidate()
    }

    fun redo() {
        trimming.redo()
        refreshView()
        trimmingUpdateListener?.onTrimmingUpdated(trimming)
    }

    val canRedo: Boolean
        get() = trimming.canRedo

    val canUndo: Boolean
        get() = trimming.canUndo

    /**
     * This throws StickerRuntimeException unless the trimming is ready and a bitmap exists. The
     * path is moved from view coordinates into bitmap coordinates before cropping.
     */
    fun getCroppedImage(): Bitmap {
        return if (canCrop() && bitmap != null) {
            val originalPath = trimming.path
            val unmappedPath = originalPath.apply { transform(invert(theDisplayMatrix)) }
            cropToPath(bitmap!!, unmappedPath)
        } else {
            throw StickerRuntimeException()
        }
    }

    /**
     * This has the same precondition and path mapping as getCroppedImage, but returns the pair
     * built by cropWithBorder.
     */
    fun getMaskedImageAndMask(): Pair<Bitmap, Bitmap> {
        return if (canCrop() && bitmap != null) {
            val originalPath = trimming.path
            val unmappedPath = originalPath.apply { transform(invert(theDisplayMatrix)) }
            cropWithBorder(bitmap!!, unmappedPath, 740)
        } else {
            throw StickerRuntimeException()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Suppress("LongMethod")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val point = PointF(x, y)

                // While trimming is possible, the trimming chooses the tool. A null result keeps
                // the current tool.
                if (trimming.canTrim) {
                    val state = trimming.startInteraction(point)
                    if (state != null) {
                        transitionState(state)
                    }
                } else {
                    // Otherwise, a tap inside the path clears the trimming and starts a PointTool
                    // at the touch point. A tap outside only resets to a ToggleTool.
                    if (trimming.containsPoint(point)) {
                        commitTrimming()
                        transitionState(PointTool(point))
                    } else {
                        transitionState(ToggleTool())
                    }
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger is ignored while a transform or a drag is already running.
                if (editingState is MatrixTransformTool || editingState.isDragged()) {
                    return true
                }
                val point1 = PointF(event.getX(0), event.getY(0))
                val point2 = PointF(event.getX(1), event.getY(1))
                val scaleGesture =
                    ScaleGesture(point1, point2, getMatrixScale(transformMatrix))
                val rotationGesture = RotationGesture(point1, point2)
                val panBound = RectF(0f, 0f, width.toFloat(), height.toFloat())
                val panGesture = PanGesture(point1, point2, panBound)
                // Every pointer currently down is passed to the tool.
                val pointerIds = (0 until event.pointerCount).map { event.getPointerId(it) }

                MatrixTransformTool(transformMatrix, pointerIds).apply {
                    addTransformer(scaleGesture)
                    addTransformer(rotationGesture)
                    addTransformer(panGesture)
                }.also {
                    transitionState(it)
                }
                // A second finger starts a transform without redrawing yet
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val state = editingState
                // A PointTool becomes a point dragger once the finger has moved far enough.
                // saveState runs first so the drag can be undone.
                if (state is PointTool) {
                    val touchPoint = state.editingObject
                    val newPoint = PointF(x, y)

                    if (trimming.isTouchMoved(touchPoint, newPoint)) {
                        trimming.saveState()
                        // The dragger follows the pointer at index 0, which is checked again on
                        // ACTION_POINTER_UP.
                        val pointerId = event.getPointerId(0)
                        val transition = trimming.createPointDragger(touchPoint, pointerId)
                        transitionState(transition)
                    }
                }
                // Each move is forwarded to the current tool through onTouchDown.
                editingState.onTouchDown(event)
                // Outlines are rebuilt only while a Selection is being dragged.
                if (editingState is Selection && editingState.isDragged()) {
                    trimming.updateOutlines()
                }
                trimmingUpdateListener?.onTrimmingUpdated(trimming)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (editingState is Selection) {
                    val pointIndex = event.findPointerIndex((editingState as Selection).pointerId)
                    Logger2.debug("the point index: ${pointIndex}, action index: ${event.actionIndex}")
                    // Only the pointer that drives the selection ends it
                    if (pointIndex == event.actionIndex) {
                        endTouch(event)
                        invalidate()
                    }
                }
                return true
            }
            // Up, cancel and outside events all finish the current tool in the same way.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE -> {
                endTouch(event)
                if (editingState !is ToggleTool) {
                    trimming.discardRedo()
                }
                trimmingUpdateListener?.onTrimmingUpdated(trimming)
            }
            else -> return true
        }
        // Handled events that did not return early are redrawn here.
        invalidate()
        return true
    }

    override fun onAnimationFinished() {
        super.onAnimationFinished()
        // The cache is cleared before redrawing so that outlines from earlier frames do not
        // accumulate.
        clearOffScreen()
        // Redraws the offscreen cache.
        trimming.draw(offScreenCanvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The dim overlay is drawn only while the path is still open.
        if (!trimming.isClosed) {
            canvas.drawColor(Color.argb(38, 0, 0, 0))
        }
        // An open path is drawn live during editing or animation; otherwise the cached offscreen
        // bitmap is shown.
        if (!trimming.isClosed && (isEditing || isAnimate)) {
            trimming.draw(canvas)
        } else {
            canvas.drawBitmap(offScreenBitmap, 0f, 0f, null)
        }
    }

    override fun onMatrixChanged() {
        super.onMatrixChanged()
        // The trimming's bounds are updated before the captured display matrix is applied. Without
        // a bitmap, nothing happens.
        bitmap?.also {
            val matrix = displayMatrix
            updateTrimmingMatrices(it.width, it.height)
            applyMatrix(matrix)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val saved = super.onSaveInstanceState()
        // The trimming is stored next to the parent state under fixed keys, and
        // onRestoreInstanceState reads those same keys back.
        return bundleOf(
            "trimming_path" to trimming,
            "parentState" to saved
        )
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var stateToSave = state
        if (stateToSave is Bundle) {
            // Before API 33, the untyped getParcelable is used with a safe cast. From API 33, the
            // typed overload is used.
            val parcelableTrimming =
                if (Build.VERSION.SDK_INT < 33) {
                    @Suppress("DEPRECATION")
                    stateToSave.getParcelable<Parcelable>("trimming_path") as? LassoTrimming
                } else {
                    stateToSave.getParcelable("trimming_path", LassoTrimming::class.java)
                }
            var restored = false
            if (parcelableTrimming != null) {
                trimming = parcelableTrimming
                trimmingUpdateListener?.let {
                    it.onTrimmingUpdated(parcelableTrimming)
                    restored = true
                }
            }
            if (!restored) {
                Logger2.warn("Couldn't create LassoTrimming from the Parcelable $state")
            }
            // When a Bundle was given, the parent state is unwrapped from it. Any other state is
            // passed through unchanged.
            stateToSave =
                if (Build.VERSION.SDK_INT < 33) {
                    @Suppress("DEPRECATION")
                    stateToSave.getParcelable<Parcelable>("parentState")
                } else {
                    stateToSave.getParcelable("parentState", Parcelable::class.java)
                }
        }
        // The recache is posted so it runs after restore finishes, drawing the restored trimming
        // into the offscreen buffer.
        post { onAnimationFinished() }
        super.onRestoreInstanceState(stateToSave)
    }

    companion object {
        /**
         * This padding is in dp and is converted to pixels when the trimming is built.
         */
        private const val DEFAULT_PADDING = 8
    }

    /**
     * This is called after every size change, once the offscreen buffer has been resized.
     */
    fun interface OnSizeChangeListener {
        fun onSizeChanged()
    }

    /**
     * This receives the live trimming after touch edits, undo, redo, commit and restore.
     */
    fun interface OnTrimmingUpdateListener {
        fun onTrimmingUpdated(trimming: LassoTrimming)
    }
}
