/*
 * A FrameLayout that hosts one GpuImageView filling its bounds and can be moved, rotated and
 * scaled as an editable item. Geometry queries combine this view's own transform with its parent's
 * to report values in edit-area coordinates, so the view must be attached to a View parent. Each
 * public transform setter applies the change and then calls onViewTransformChange.
 * applyTransformOverrides sets values without that callback.
 */
package com.linecorp.caldanor.editor.element.project

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.util.SizeF
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.overlay.EditableItem
import app.overlay.PaddingValues
import image.filter.view.GpuImageView
import image.filter.view.RenderBitmapInfo

class ElementContainerView(context: Context) : FrameLayout(context), EditableItem {

    override val deletable: Boolean = false
    override val flippable: Boolean = false

    /**
     * Added in init with MATCH_PARENT and centre gravity, so the image follows this container's
     * size and transforms.
     */
    val gpuImageView = GpuImageView(context)

    init {
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }.also {
            addView(gpuImageView, it)
        }
    }

    /**
     * Size after both scale layers: a 100x50 view at scale 2 inside a parent at scale 1.5 reports
     * 300x150.
     */
    override val sizeInEditArea: SizeF
        get() = SizeF(
            this.width * scaleX * parentView.scaleX,
            this.height * scaleY * parentView.scaleY
        )

    /**
     * The view matrix is applied first and the parent matrix second, so the centre is carried
     * through both transforms in that order.
     */
    override val anchorInEditArea: PointF
        get() {
            val viewPoint = PointF(width / 2f, height / 2f)
            // Calculate the full transformation matrix (local -> world -> editArea)
            val matrix = Matrix().apply {
                postConcat(this@ElementContainerView.matrix)  // Local to world
                postConcat(parentView.matrix)  // World to editArea
            }

            // Transform the view point to editArea coordinates
            val editPoint = FloatArray(2).apply {
                matrix.mapPoints(this, floatArrayOf(viewPoint.x, viewPoint.y))
            }

            return PointF(editPoint[0], editPoint[1])
        }

    override val rotationInEditArea: Float
        get() = rotation + parentView.rotation

    /**
     * Asks inSelectionModeProvider each time it is read. The default provider returns false, so
     * the view cannot be selected until the provider is replaced.
     */
    override val selectable: Boolean
        get() = inSelectionModeProvider()

    override val boundingBoxPaddingValues: PaddingValues = PaddingValues.zero

    /**
     * Maps both the origin and the delta through the inverted parent matrix and takes their
     * difference, which cancels the parent's translation and keeps only its scale and rotation.
     * With a parent scale of 2, a delta of (10, 0) becomes (5, 0), and translationX drops by 5.
     */
    override fun moveBy(deltaX: Float, deltaY: Float) {
        val fromEditArea = Matrix().apply {
            parentView.matrix.invert(this)
        }
        val points = floatArrayOf(0f, 0f, deltaX, deltaY)
        fromEditArea.mapPoints(points)
        val originToTouchAreaX = points[2] - points[0]
        val originToTouchAreaY = points[3] - points[1]
        translationX -= originToTouchAreaX
        translationY -= originToTouchAreaY
    }

    /**
     * Subtracts the delta, so the view turns opposite to the sign it is given.
     */
    override fun rotateBy(deltaRotation: Float) {
        rotation -= deltaRotation
    }

    /**
     * Goes through the overridden setters, so onViewTransformChange runs twice, once for each
     * axis.
     */
    override fun scaleBy(deltaScale: Float) {
        scaleX *= deltaScale
        scaleY *= deltaScale
    }

    fun setImageBitmap(renderBitmap: RenderBitmapInfo?) {
        gpuImageView.setImage(renderBitmap)
    }

    var inSelectionModeProvider: () -> Boolean = { false }

    /**
     * Calls the super setters directly, bypassing this class's overrides, so onViewTransformChange
     * is not called. A null argument leaves that property unchanged.
     */
    fun applyTransformOverrides(
        scale: Float?,
        translationX: Float?,
        translationY: Float?,
        rotation: Float?
    ) {
        scale?.let {
            super.setScaleX(it)
        }
        scale?.let {
            super.setScaleY(it)
        }
        translationX?.let {
            super.setTranslationX(it)
        }
        translationY?.let {
            super.setTranslationY(it)
        }
        rotation?.let {
            super.setRotation(it)
        }
    }

    var onViewTransformChange: () -> Unit = {}

    /**
     * Each of these setters applies the value first and then notifies, so the callback sees the
     * new transform.
     */
    override fun setRotation(rotation: Float) {
        super.setRotation(rotation)
        onViewTransformChange()
    }

    override fun setTranslationX(translationX: Float) {
        super.setTranslationX(translationX)
        onViewTransformChange()
    }

    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)
        onViewTransformChange()
    }

    override fun setScaleX(scaleX: Float) {
        super.setScaleX(scaleX)
        onViewTransformChange()
    }

    override fun setScaleY(scaleY: Float) {
        super.setScaleY(scaleY)
        onViewTransformChange()
    }

    /**
     * Casting a missing parent throws, so every edit-area property and moveBy needs the view
     * attached.
     */
    private val parentView
        get() = parent as View
}
