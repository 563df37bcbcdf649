package com.linecorp.caldanor.editor.element.project

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.util.Size
import android.util.SizeF
import android.widget.FrameLayout
import app.extension.ScaleType
import app.extension.computeScale
import filter.FilterListener
import app.imagesource.Layer
import com.linecorp.caldanor.filter.core.Filter
import app.sticker.mapper.anchorX
import app.sticker.mapper.anchorY
import app.overlay.EditableItem
import app.overlay.LayerRecorder
import app.overlay.PaddingValues

/**
 * An abstract base class that extends FrameLayout and can be used as an element in a project.
 * It provides basic functionality for rotation, scaling, and movement.
 */
sealed class TransformableElementView(context: Context) :
    FrameLayout(context),
    EditableItem, LayerRecorder, FilterListener {

    /**
     * Defaults for the EditableItem flags; subclasses override the ones they support.
     */
    override val selectable: Boolean = false

    override val deletable: Boolean = false

    override val boundingBoxPaddingValues: PaddingValues = PaddingValues.zero

    override val flippable: Boolean = false

    /** Layer snapshot recorded via [recordScene]. */
    protected var layerSnapshot: Layer? = null

    /**
     * Transforms the element to fit the project area and center it.
     *
     * This method applies a transform to the element so that it is scaled and centered
     * within the specified project area size and composition size.
     */
    abstract fun relayout(newProjectAreaSize: Size, compositionSize: Size, waitForLayout : Boolean)
    /**
     * Suspends, so it must be called from a coroutine.
     */
    abstract suspend fun renderPreview()
    /**
     * Updates the layout of the view.
     *
     * This method should be called after any changes to the view's properties
     * that might affect its layout, such as size or position.
     */
    abstract fun updateLayout()

    /**
     * Rotates the element by the specified rotation in degrees.
     *
     * This method applies a rotation transform to the element.
     *
     * @param deltaRotation The rotation in degrees that is subtracted from the element's rotation.
     * Positive values rotate counter-clockwise, while negative values rotate clockwise.
     *
     * @sample
     * ```
     * val transformableElement = getElementView()
     * // Rotate the element by 45 degrees counter-clockwise
     * transformableElement.rotateBy(45f)
     * // Rotate the element by 30 degrees clockwise
     * transformableElement.rotateBy(-30f)
     * ````
     */
    override fun rotateBy(deltaRotation: Float) {
        // View rotation is clockwise, so subtracting the delta turns a positive value
        // counter-clockwise.
        rotation -= deltaRotation
    }

    /**
     * Scales the element by the specified scaling factor along the X and Y axes.
     *
     * This method applies a scaling transform to the element, changing its size.
     *
     * @param deltaScale The scaling factor applied along both axes. Values greater than 1.0 enlarge the element,
     * while values between 0.0 and 1.0 shrink the element. Negative values will flip the element.
     *
     * @sample
     * ```
     * val transformableElement = getElementView()
     * // Scale the element to enlarge it by 20% along both axes
     * transformableElement.scaleBy(1.2f)
     * // Scale the element to shrink it by 20% along both axes
     * transformableElement.scaleBy(0.8f)
     * ```
     */
    override fun scaleBy(deltaScale: Float) {
        // Multiplying keeps any negative sign already on scaleX or scaleY.
        scaleX *= deltaScale
        scaleY *= deltaScale
    }

    /**
     * Moves the element by the specified amounts along the X and Y axes.
     *
     * This method applies a translation transform to the element. The deltas are
     * subtracted from the current translation.
     *
     * @param deltaX The amount to move the element along the X axis.
     * Positive values move left, negative values move right.
     * @param deltaY The amount to move the element along the Y axis.
     * Positive values move up, negative values move down.
     *
     * @sample
     * ```
     * val transformableElement = getElementView()
     * // Move the element 100 pixels to the left and 50 pixels down
     * transformableElement.moveBy(100f, -50f)
     * // Move the element 30 pixels to the right and 20 pixels up
     * transformableElement.moveBy(-30f, 20f)
     * ```
     */
    override fun moveBy(deltaX: Float, deltaY: Float) {
        // Deltas are subtracted, so callers pass the inverse of the screen offset they want.
        translationX -= deltaX
        translationY -= deltaY
    }

    override val anchorInEditArea: PointF
        get() = PointF(anchorX, anchorY)

    /**
     * Stays null until recordScene has run at least once.
     */
    override val recordedLayerSnapshot: Layer?
        get() = layerSnapshot

    override val rotationInEditArea: Float
        get() = rotation

    override val sizeInEditArea: SizeF
        get() = SizeF(width * scaleX, height * scaleY)

    /**
     * Applies a layer snapshot to restore the view state.
     */
    abstract fun applyLayer(layer: Layer)

    /**
     * Computes a transform matrix for media rendering relative to the composition area.
     *
     * The returned matrix applies all transformations needed to map media from its original
     * pixel coordinates to the composition space. This includes initial fit-to-size scaling,
     * optional rotation, and user scale/translation around the same pivot as the view.
     *
     * @param compositionSize Target composition size in pixels.
     * @param includeRotation Whether the view rotation is applied.
     * @return Matrix scaled and positioned to render media at the UI's transform.
     */
    fun getMediaBaseTransformMatrix(compositionSize: Size, includeRotation: Boolean = true): Matrix {
        // Each post* call applies after the earlier ones: fit scale, then rotation, then user
        // scale, then translation.
        val matrix = Matrix()
        // Apply initial fit-to-canvas scale
        val baseScale = compositionSize.computeScale(Size(this.width, this.height), ScaleType.Fill)
        // A factor of 1 would leave the matrix unchanged, so the call is skipped.
        if (baseScale != 1f) {
            // Scales about the origin, so the pivot steps below act on coordinates already
            // fit-scaled.
            matrix.postScale(baseScale, baseScale, 0f, 0f)
        }
        // Pivot at view center (in pixels)
        val pivotX = pivotX
        // Pivot values are read once so rotation and scale use the same point as the view's own
        // transform.
        val pivotY = pivotY
        // With includeRotation false, the result keeps scale and translation but not rotation.
        if (includeRotation){
            matrix.postRotate(rotation, pivotX, pivotY)
        }
        // Apply scale around pivot
        matrix.postScale(scaleX, scaleY, pivotX, pivotY)
        // Translate using view translation deltas
        matrix.postTranslate(translationX, translationY)
        return matrix
    }

    override fun recordScene() {
        // Overwrites the previous snapshot; only the latest scene is kept.
        layerSnapshot = currentLayer
    }

    abstract override val currentAppliedFilters: List<Filter>

    /**
     * Target that receives edit gestures, which need not be this view.
     */
    abstract val transformationTarget: EditableItem
}
