package com.linecorp.caldanor.ui.widget.imageEdit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcelable
import android.view.MotionEvent
import app.imageutil.applyEraserMask
import app.imageutil.getMatrixScale
import app.imageutil.mapToRect
import com.linecorp.caldanor.model.viewmodel.ViewStateOwner
import com.linecorp.caldanor.model.viewmodel.ViewStateStore
import image.edit.tool.EditingTool
import image.edit.tool.EraserPointTool as Erase
import image.edit.tool.EraserPathTool
import image.edit.tool.MatrixTransformTool
import image.edit.tool.ToggleTool
import eraser.MaskEraserHistory
import gesture.PanGesture
import gesture.RotationGesture
import gesture.ScaleGesture
import selrolin.EraserMode
import selrolin.MaskRenderer
import selrolin.StrokeTracker
import selrolin.createEraserPaint

/**
 * A specialized [EraserImageView] that provides image erasing capabilities.
 * It allows users to erase parts of an image using touch gestures, with support
 * for undo/redo operations and tool switching between eraser and transform modes.
 */
class ImageEraserView(context: Context): EraserImageView(context),
	ViewStateOwner {
	override var viewStateStore: ViewStateStore? = null

	// The original image being edited, stored before any erasing operations
	private var sourceBitmap: Bitmap? = null

	// Translation offset for the image within the view
	private var translation = PointF()

	// Mask that tracks erased areas of the image
	private var eraserMask: MaskRenderer = MaskRenderer()

	// History manager for undo/redo functionality
	private var eraserHistory: MaskEraserHistory = MaskEraserHistory(eraserMask)

	// Paint used for drawing erased areas
	private var eraserPaint: Paint = Paint()

	// Flag to prevent mask reinitialization during view restoration
	private var restoring = false

	/**
	 * Adjusts the source bitmap to fit within the view bounds.
	 * This ensures the image is properly positioned and scaled for editing.
	 */
	private fun fitSourceToView() {
		sourceBitmap?.let { bitmap ->
			val viewRect = Rect(0, 0, width, height)
			val bitmapRect = Rect(0, 0, bitmap.width, bitmap.height)
			// Maps the bitmap bounds through the display matrix to get its on-screen rectangle.
			val fitRect = mapToRect(bitmapRect, theDisplayMatrix)
			animateClampedTransform(viewRect, fitRect) {
				applyMatrix(imageMatrix)
				invalidate()
			}
		}
	}

	/**
	 * Updates the current editing tool and sets up appropriate callbacks.
	 */
	private fun changeEditingState(state: EditingTool<out Any>) {
		when (state) {
			is MatrixTransformTool -> {
				state.onTouchUpAction = {
					// Runs on every move (the tool's onTouchDown invokes it), so the image follows the gesture.
					transformMatrix.set(state.editingObject)
					applyMatrix(displayMatrix)
				}
				state.onTouchDownAction = {
					if (sourceBitmap != null) {
						fitSourceToView()
					}
				}
			}
			is Erase -> {
				state.onTouchUpAction = {
					// Runs on every move; the stroke is drawn on the mask only once it is a drag.
					if (state.isDragged()) {
						eraserMask.drawPath(state.editingObject.path, eraserPaint)
					}
				}
				state.onTouchDownAction = {
					eraserHistory.afterOnTouchEnd(state.editingObject) {
						eraserMask.drawPath(state.editingObject.path, eraserPaint)
					}
				}
			}
		}
		editingState = state
	}

	/**
	 * Finishes the current stroke by updating the mask and resetting to toggle mode.
	 */
	private fun finishStroke(event: MotionEvent) {
		editingState.onTouchUp(event)
		// Resetting to ToggleTool means the next ACTION_DOWN builds a new tracker.
		changeEditingState(ToggleTool())
		previewWindow?.dismiss()
	}

	/**
	 * Initializes or reinitializes the eraser mask with current view state.
	 * Skips initialization during restoration to prevent overwriting restored state.
	 */
	private fun initializeMask() {
		if(restoring) {
			restoring = false
			return
		}
		sourceBitmap?.let { bitmap ->
			eraserMask.resize(bitmap.width, bitmap.height, baseMatrix)
			// Old steps belong to the previous mask, so they are dropped when the mask is
			// reconfigured.
			eraserHistory.clearHistory()
			invalidate()
		}
	}

	/**
	 * Applies the given matrix to the image view.
	 */
	private fun applyMatrix(matrix: Matrix) {
		imageMatrix = matrix
	}

	fun enableHistory() {
		eraserHistory.clearHistory(clearMask = true)
		invalidate()
	}

	/**
	 * Undoes the last erasing operation if not busy with another operation.
	 */
	fun undo() {
		// Undo is ignored while another operation is busy.
		if(isAnimate) return
		eraserHistory.undo()
		invalidate()
	}

	/**
	 * Redoes the previously undone erasing operation if not busy with another operation.
	 */
	fun redo() {
		if(isAnimate) return
		eraserHistory.redo()
		invalidate()
	}

	/**
	 * Sets the image to be erased and applies initial transformation.
	 * @param imageBitmap The bitmap to be edited
	 * @param baseMatrixValues The image matrix values to apply initially
	 */
	fun setImage(imageBitmap: Bitmap?, baseMatrixValues: FloatArray) {
		imageBitmap?.let { image ->
			sourceBitmap = image
			baseMatrix = Matrix().apply {
				setValues(baseMatrixValues)
			}
			// Indices 2 and 5 of a 3x3 matrix's values are the x and y translation.
			translation.set(baseMatrixValues[2], baseMatrixValues[5])
			applyMatrix(displayMatrix)
			initializeMask()
		}
	}

	/**
	 * Returns the edited image with erased portions removed.
	 * Returns null if no image has been set.
	 */
	val croppedImage: Bitmap? get() {
		return sourceBitmap?.let {
			applyEraserMask(it, eraserMask)
		}
	}

	/**
	 * Returns the current eraser mask history for external management if needed.
	 */
	val history get() = eraserHistory

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		// The faded full image is drawn underneath only in Restore mode or when its paint is
		// visible, which skips a draw that would show nothing.
		if(currentEraserMode == EraserMode.Restore || semiTransparentPaint.alpha != 0) {
			sourceBitmap?.let { bitmap ->
				canvas.drawBitmap(bitmap, displayMatrix, semiTransparentPaint)
			}
		}

		// The bitmap and mask share one layer, so the mask's paint acts only on this bitmap and
		// not on what is drawn beneath it.
		canvas.withLayer {
			sourceBitmap?.let { bitmap ->
				canvas.drawBitmap(bitmap, displayMatrix, null)
				// The mask matrix is rebuilt every frame: first the base translation, then the
				// user's transform, so the mask stays aligned with the displayed bitmap.
				eraserMask.transformMatrix {
					reset()
					postTranslate(translation.x, translation.y)
					postConcat(transformMatrix)
				}
				eraserMask.drawTo(canvas)
			}
		}
	}

	/**
	 * Restores the eraser state and history after view recreation
	 */
	override fun onRestoreInstanceState(state: Parcelable?) {
		super.onRestoreInstanceState(state)
		// The restored mask and history replace the current pair together, because the history was
		// built around its own mask.
		viewStateStore?.popState(id, EraserSnapshot::class.java)?.let { snapshot ->
			restoring = sourceBitmap == null
			eraserMask = snapshot.eraserMask
			eraserHistory = snapshot.eraserMaskHistory
			// The history emit is posted so that it runs after the current restore pass has
			// finished.
			post {
				eraserHistory.emit()
			}
		}
	}

	/**
	 * Saves the current eraser state and history for view recreation
	 */
	override fun onSaveInstanceState(): Parcelable? {
		// The snapshot is kept by view id outside the Parcelable, so each view needs a distinct
		// id.
		viewStateStore?.putState(id, EraserSnapshot(eraserMask, eraserHistory))
		return super.onSaveInstanceState()
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)

		previewWindow.updateLayerBounds()
	}

	override fun onTouchEvent(event: MotionEvent): Boolean {
		when (event.actionMasked) {
			MotionEvent.ACTION_DOWN -> {
				// Pen width is divided by the current zoom so the stroke looks the same width on
				// screen; for example, 40 px at a scale of 2 becomes 20 in mask space.
				val scaledPenSize = eraserWidthPx / getMatrixScale(transformMatrix)
				eraserPaint = createEraserPaint(scaledPenSize, currentEraserMode)
				val tracker = StrokeTracker(
					currentEraserMode,
					Path(),
					scaledPenSize,
					translation,
					transformMatrix
				).also {
					it.startStroke(event.x, event.y)
				}
				previewWindow?.showAt(event.x, event.y)
				changeEditingState(EraserPathTool(tracker))
			}

			MotionEvent.ACTION_POINTER_DOWN -> {
				// Handle multi-touch for transform operations
				if(editingState is EraserPathTool || (
							editingState is Erase &&
							!editingState.isDragged()
							)) {
					// Only pointers 0 and 1 set the gesture baseline, while all pointer ids are
					// passed to the tool.
					val pt0 = PointF(event.getX(0), event.getY(0))
					val pt1 = PointF(event.getX(1), event.getY(1))

					val scaleGesture = ScaleGesture(pt0, pt1, getMatrixScale(transformMatrix))

					val rotationGesture = RotationGesture(pt0, pt1)

					val displayRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
					val panGesture = PanGesture(pt0, pt1, displayRect)

					val touchEventTransformer = MatrixTransformTool(
						transformMatrix,
						(0 until event.pointerCount).map { i -> event.getPointerId(i) },
					).apply {
						addTransformer(scaleGesture)
						addTransformer(rotationGesture)
						addTransformer(panGesture)
					}

					changeEditingState(touchEventTransformer)
					previewWindow?.hide()
					return true
				} else {
					return true
				}
			}

			MotionEvent.ACTION_MOVE -> {
				// The first move turns the pending path into an Erase bound to pointer 0's id.
				if(editingState is EraserPathTool) {
					val state = (editingState as EraserPathTool)
					changeEditingState(
						Erase(
							event.getPointerId(0),
							state.editingObject
						)
					)
				}
				editingState.onTouchDown(event)
				previewWindow?.moveTo(event.x, event.y)
			}

			MotionEvent.ACTION_UP,
			MotionEvent.ACTION_CANCEL,
			MotionEvent.ACTION_OUTSIDE -> {
				finishStroke(event)
			}

			MotionEvent.ACTION_POINTER_UP -> {
				if (editingState is Erase) {
					val state = editingState as Erase
					// Only handle the pointer-up event for the pointer being tracked.
					// This check is important in multi-touch scenarios to prevent unintended state changes
					// caused by releasing a different finger than the one currently controlling the erase state
					if(event.findPointerIndex(state.pointId) != event.actionIndex)
						return true
				} else {
					return true
				}
				finishStroke(event)
			}

			else -> return true
		}
		invalidate()
		return true
	}

	private class EraserSnapshot(
		val eraserMask: MaskRenderer,
		val eraserMaskHistory: MaskEraserHistory
	)
}
