package com.linecorp.caldanor.editor.element.project

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.util.Size
import android.util.SizeF
import android.view.ViewGroup
import android.widget.FrameLayout
import app.editor.EditorFocus
import app.imagesource.Layer
import logging.Logger2
import app.sticker.mapper.anchorX
import app.sticker.mapper.anchorY
import app.overlay.EditableItem
import app.overlay.LayerRecorder
import overlay.OverlayDimens
import app.overlay.PaddingValues
import java.util.UUID

/**
 * An abstract base class that extends FrameLayout and can be used as an element in a project.
 * It provides basic functionality for rotation, scaling, and movement.
 */
sealed class ProjectElement(
    context: Context,
    override val id: String = UUID.randomUUID().toString(),
    layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
    ),
    override val boundingBoxPaddingValues: PaddingValues = PaddingValues(
        context.resources.getDimensionPixelOffset(
            OverlayDimens.boundingBoxPadding,
        ),
    ),
) : FrameLayout(context, null, 0), Identifiable, EditableItem, LayerRecorder {

    /**
     * The constructor parameter is not a property, so it has to be assigned to the view here.
     */
    init {
        this.layoutParams = layoutParams
    }

    override val anchorInEditArea: PointF
        get() = PointF(anchorX, anchorY)

    /**
     * Stays null until recordScene has run at least once.
     */
    override val recordedLayerSnapshot: Layer?
        get() = recordedLayer

    override val rotationInEditArea: Float
        get() = rotation

    override val sizeInEditArea: SizeF
        get() = SizeF(width * scaleX, height * scaleY)

    /**
     * Retrieves the transformation matrix of the project layout.
     *
     * This matrix represents the combined transformations (such as translation, rotation, and scaling)
     * applied to the elements within the project layout. It provides a way to understand
     * and manipulate the spatial arrangement of the elements.
     *
     * @return The transformation matrix for the project layout.
     */
    val transformMatrix: Matrix
        get() = matrix

    /**
     * Only changed through setFlippedHorizontal, which ignores calls on elements that are not
     * flippable.
     */
    private var flipped: Boolean = false

    private var recordedLayer: Layer? = null

    override fun rotateBy(deltaRotation: Float) {
        // View rotation is clockwise, so subtracting a positive delta turns the element
        // counter-clockwise.
        rotation -= deltaRotation
    }

    override fun scaleBy(deltaScale: Float) {
        scaleX *= deltaScale
        scaleY *= deltaScale
    }

    override fun moveBy(deltaX: Float, deltaY: Float) {
        // Deltas are subtracted, so callers pass the inverse of the screen offset they want.
        translationX -= deltaX
        translationY -= deltaY
    }

    /**
     * Transforms the element to fit the project area and center it.
     *
     * This method applies a transform to the element so that it is scaled and centered
     * within the specified project area size and composition size.
     */
    abstract fun relayout(newProjectAreaSize: Size, compositionSize: Size, waitForLayout: Boolean)

    override fun recordScene() {
        // Overwrites the previous snapshot; only the latest scene is kept.
        recordedLayer = currentLayer
    }

    abstract override val flippable: Boolean

    /**
     * Flips the element horizontally.
     *
     * If the element is not [flippable], only a log message is written.
     */
    fun flip() {
        // Checked here as well, so scaleX stays unchanged when the element is not flippable.
        if (!flippable) {
            Logger2.i("ProjectElement ${this::class.java} is not flippable")
            return
        }

        // Updates the flag and the mirroring together; setFlippedHorizontal alone never touches
        // scaleX.
        setFlippedHorizontal(!isFlipped)
        // Negating scaleX mirrors the view around its pivot, and flipping again restores the sign.
        scaleX *= -1f
    }

    val isFlipped: Boolean
        get() = flipped

    /**
     * Sets the horizontal flipped state of the element.
     *
     * Does nothing when the element is not [flippable].
     *
     * @param value The new flipped state (horizontal). `true` to flip, `false` to unflip.
     */
    fun setFlippedHorizontal(value: Boolean) {
        // Flag only: when restoring state, callers must set the sign of scaleX themselves.
        if (!flippable) {
            Logger2.i("ProjectElement ${this::class.java} is not flippable")
            return
        }

        flipped = value
    }

    abstract val elementSource: ElementTransformSource?

    /**
     * Builds a new editor element from a saved layer, such as one recorded by recordScene.
     */
    abstract fun createEditorElement(
        layer: Layer,
    ): ElementRestorationResult

    abstract val boundedEditorState: EditorFocus?

    abstract override val selectable: Boolean

    abstract override val deletable: Boolean
}
