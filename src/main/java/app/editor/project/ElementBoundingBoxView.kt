/*
 * Lays out the editor preview at the project's aspect ratio, optional dark scrims beside it, and a
 * floating bounding box with tool icons that follows the selected EditableItem. The box is an
 * inflated layout pinned to the top-left and then placed with translation and rotation.
 * showElementBoundingBox sizes and places the box from the item's size, padding, anchor and
 * rotation, and moveBoundingBox nudges it by deltas between full updates. applyScrim changes the
 * preview ratio and which pair of scrims is shown. After each layout, the preview's local bounds
 * are reported through onEditAreaLocalBoundsChanged, but only when they differ from the last rect
 * that was reported.
 */
package app.editor.project

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.view.isVisible
import com.linecorp.caldanor.editor.element.project.TransformableElementView
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.editor.model.project.isPlayableMedia
import app.overlay.EditableItem
import app.overlay.Colorizable
import app.overlay.Orientable
import app.editor.ProjectAreaOffset
import app.editor.mapping.getOrientationLabel
import app.sticker.editor2.ProjectAspectRatio
import app.editor3.R
import app.editor3.databinding.ElementBoundingBoxBinding
import editor.ui.EditorAreaLayout
import kotlin.math.absoluteValue

/**
 * A View that shows the bounding box of the element.
 */
class ElementBoundingBoxView(
    context: Context,
    val projectBaseType: ProjectBaseType,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : EditorAreaLayout(context, attrs, defStyle) {

    /**
     * Setting true hides the box. Setting false does not show it again, and while the flag is true
     * showElementBoundingBox returns early.
     */
    var boundingBoxDisabled: Boolean = false
        set(value) {
            field = value
            if (value) {
                hideBoundingBox()
            }
        }
    /**
     * Read on size changes to decide whether to place the box again or hide it. The default
     * returns null, which hides the box.
     */
    var boundingBoxTargetProvider: () -> EditableItem? = { null }

    /**
     * Reused buffer for getLocationInWindow, so each layout does not allocate a new array.
     */
    private val locationInWindow = intArrayOf(0, 0)
    /**
     * Holds the bounds of this whole view in window coordinates, refreshed in each onLayout.
     */
    val editAreaRectInWindow = RectF()
    private val editAreaRect = RectF()
    /**
     * Last rect sent to onEditAreaLocalBoundsChanged. It starts as all zeros, so the first layout
     * with non-empty preview bounds is reported.
     */
    private val lastEditAreaRect = RectF()
    private val horizontalPaddingPx = resources.getDimensionPixelOffset(R.dimen.element_bounding_box_horizontal_padding)
    private val verticalPaddingPx = resources.getDimensionPixelOffset(R.dimen.element_bounding_box_vertical_padding)

    /**
     * These are the values that applyScrim compares against. Because the mode starts as NONE, a
     * first call with NONE and the starting ratio does nothing.
     */
    private var scrimMode = ScrimMode.NONE
    private var aspectRatio: Float = ProjectAspectRatio.aspectRatio(projectBaseType.isPlayableMedia())

    /**
     * The four scrims start GONE. Scrim modes show either the left and right pair or the top and
     * bottom pair.
     */
    private val scrimTop = createScrimView()
    private val scrimBottom = createScrimView()
    private val scrimLeft = createScrimView()
    private val scrimRight = createScrimView()

    private val editArea =
        ProjectPreviewLayout(context, projectBaseType).apply {
            // A fixed id lets the scrim constraints attach to the edges of the preview.
            id = R.id.valid_edit_area
        }

    override val editAreaView: View
        get() = editArea

    val validEditArea: ProjectPreviewLayout get() = editArea
    val projectBaseView: TransformableElementView? get() = validEditArea.baseMediaView
    /**
     * The preview's left and top inside this view. Adding them to the item's anchor moves the box
     * into this view's coordinates.
     */
    private val validProjectAreaOffset: ProjectAreaOffset get() = ProjectAreaOffset(validEditArea.left, validEditArea.top)

    override var onEditAreaLocalBoundsChanged: (RectF) -> Unit = {}

    val elementBoundingBoxBinding: ElementBoundingBoxBinding = ElementBoundingBoxBinding.inflate(LayoutInflater.from(context))

    init {
        // Width fills the parent and the height of 0 is set by dimensionRatio. The four parent
        // constraints centre the preview.
        addView(
            editArea, LayoutParams(MATCH_PARENT, 0).apply {
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                dimensionRatio = ProjectAspectRatio.sizeSpec(projectBaseType.isPlayableMedia())
            }
        )

        // Each scrim is added with zero size. Its real constraints are set only when a scrim mode
        // shows it.
        listOf(scrimTop, scrimBottom, scrimLeft, scrimRight)
            .forEach { scrim ->
                // The scrim keeps the id generated in createScrimView
                addView(scrim, LayoutParams(0, 0))
            }

        // Pinned to the top-left, so translationX and translationY alone set where the box
        // appears.
        addView(elementBoundingBoxBinding.root, LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            startToStart = PARENT_ID
            topToTop = PARENT_ID
        })

        // With clipping off, the box and its icons can draw past their parent's bounds.
        clipChildren = false
        clipToPadding = false
        setBackgroundResource(R.color.element_bounding_box_background)
    }

    private fun createScrimView(): View {
        return View(context).apply {
            id = View.generateViewId()
            val colorInt = Color.parseColor("#CC000000")
            setBackgroundColor(colorInt)
            visibility = View.GONE
        }
    }

    /**
     * Hiding is posted to the same queue as the placement in showElementBoundingBox, so the later
     * of the two calls takes effect.
     */
    fun hideBoundingBox() {
        val bindingRoot = elementBoundingBoxBinding.root
        bindingRoot.post {
            bindingRoot.gone()
        }
    }

    fun showElementBoundingBox(view: EditableItem) {
        // A disabled box or an item that cannot be selected leaves the box as it is, whether shown
        // or hidden.
        if (boundingBoxDisabled || !view.selectable) return

        elementBoundingBoxBinding.toolDelete.isVisible = view.deletable
        elementBoundingBoxBinding.toolFlipHorizontal.isVisible = view.flippable

        elementBoundingBoxBinding.toolChangeColor.isVisible = isColorChangeAllowed(view)

        updateOrientationIcon(view)

        val bindingRoot = elementBoundingBoxBinding.root
        // Both paddings are doubled and the same sum is added to width and height. For example,
        // vertical 8 and horizontal 12 give 40.
        val totalPaddingPx = (verticalPaddingPx + horizontalPaddingPx) * 2

        bindingRoot.post {
            positionBoundingBox(view, totalPaddingPx, bindingRoot)
        }
    }

    private fun isColorChangeAllowed(targetView: EditableItem): Boolean {
        // The colour tool is shown only for Colorizable items and only when the base is not
        // playable media.
        return targetView is Colorizable && projectBaseType.isPlayableMedia().not()
    }

    private fun updateOrientationIcon(targetView: EditableItem) {
        // For items that are not Orientable, the orientation icon is hidden.
        val provider = targetView as? Orientable ?: run {
            elementBoundingBoxBinding.orientationIcon.gone()
            return
        }
        val iconRes = provider.orientation.value.getOrientationLabel()
        elementBoundingBoxBinding.orientationIcon.setImageResource(iconRes)
        elementBoundingBoxBinding.orientationIcon.visible()
    }

    private fun positionBoundingBox(targetView: EditableItem, totalPaddingPx: Int, bindingRoot: ConstraintLayout) {
        val offsetPx = validProjectAreaOffset
        val size = targetView.sizeInEditArea
        // absoluteValue stops a negative size from shrinking the box. For example, width -200 with
        // a horizontal padding of 10 and a total of 40 gives 250.
        val targetWidthPx = size.width.absoluteValue.toInt() + targetView.boundingBoxPaddingValues.horizontal + totalPaddingPx
        val targetHeightPx = size.height.absoluteValue.toInt() + targetView.boundingBoxPaddingValues.vertical + totalPaddingPx
        val rotationDegrees = targetView.rotationInEditArea
        (bindingRoot.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = targetWidthPx
            height = targetHeightPx
        }.apply {
            bindingRoot.layoutParams = this
        }
        bindingRoot.rotation = rotationDegrees
        // The icons are turned the other way so they stay upright on screen while the box rotates.
        applyRotation(-rotationDegrees)
        // Centres the box on the anchor. For example, anchor x 300, width 250 and offset 20 give
        // 300 - 125 + 20 = 195. The half width uses integer division.
        bindingRoot.translationX = targetView.anchorInEditArea.x - (targetWidthPx / 2) + offsetPx.x
        bindingRoot.translationY = targetView.anchorInEditArea.y - (targetHeightPx / 2) + offsetPx.y
        bindingRoot.visible()
    }

    private fun applyRotation(rotationDegrees: Float) {
        elementBoundingBoxBinding.toolDelete.rotation = rotationDegrees
        elementBoundingBoxBinding.toolFlipHorizontal.rotation = rotationDegrees
        elementBoundingBoxBinding.toolChangeColor.rotation = rotationDegrees
        elementBoundingBoxBinding.orientationIcon.rotation = rotationDegrees
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With no target, the box is hidden. Otherwise it is placed again from the target's
        // current values.
        val targetView = boundingBoxTargetProvider() ?: run {
            hideBoundingBox()
            return
        }
        showElementBoundingBox(targetView)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Posted, so the preview's edges are read after this layout pass returns.
        editArea.post {
            notifyEditAreaBoundsChanged(this)
        }
        getLocationInWindow(locationInWindow)
        editAreaRectInWindow.set(
            locationInWindow[0].toFloat(),
            locationInWindow[1].toFloat(),
            (locationInWindow[0] + width).toFloat(),
            (locationInWindow[1] + height).toFloat()
        )
    }

    private fun notifyEditAreaBoundsChanged(editAreaBoundingBoxView: ElementBoundingBoxView) {
        editAreaRect.set(
            editAreaBoundingBoxView.editArea.left.toFloat(),
            editAreaBoundingBoxView.editArea.top.toFloat(),
            editAreaBoundingBoxView.editArea.right.toFloat(),
            editAreaBoundingBoxView.editArea.bottom.toFloat()
        )
        // RectF equality compares all four edges, so layouts that leave the bounds unchanged fire
        // no callback.
        if (editAreaRect != lastEditAreaRect) {
            editAreaBoundingBoxView.onEditAreaLocalBoundsChanged(editAreaRect)
            lastEditAreaRect.set(editAreaRect)
        }
    }

    /**
     * Each delta is subtracted, so a distanceX of 10 moves the box 10 px left. A null argument
     * leaves that property unchanged. The icons are turned using the item's own rotation, not the
     * box's rotation.
     */
    fun moveBoundingBox(view: EditableItem, distanceX: Float? = null, distanceY: Float? = null, distanceAngle: Float? = null) {
        if (view.selectable.not()) return

        val bindingRoot = elementBoundingBoxBinding.root
        distanceX?.let {
            bindingRoot.translationX -= it
        }
        distanceY?.let {
            bindingRoot.translationY -= it
        }
        distanceAngle?.let {
            bindingRoot.rotation -= it
        }
        applyRotation(-view.rotationInEditArea)
    }

    override fun applyScrim(scrimMode: ScrimMode, aspectRatio: Float) {
        val isScrimModeSame = this.scrimMode == scrimMode
        val isAspectRatioSame = this.aspectRatio == aspectRatio

        if (isScrimModeSame && isAspectRatioSame) {
            // No change is detected
            return
        }

        this.scrimMode = scrimMode
        this.aspectRatio = aspectRatio

        // Only the ratio is changed here. The requestLayout call below applies it.
        if (isAspectRatioSame.not()) {
            (editArea.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.dimensionRatio = aspectRatio.toString()
            }
        }

        // A new scrim mode also resets the preview's width, height and ratio to match that mode.
        if (isScrimModeSame.not()) {
            applyScrimMode()
        }

        requestLayout()
    }

    private fun applyScrimMode() {
        when (scrimMode) {
            ScrimMode.HORIZONTAL -> showHorizontalScrims()
            ScrimMode.VERTICAL -> showVerticalScrims()
            ScrimMode.NONE -> hideScrims()
        }
    }

    private fun hideScrims() {
        scrimTop.gone()
        scrimBottom.gone()
        scrimLeft.gone()
        scrimRight.gone()
    }

    private fun showHorizontalScrims() {
        scrimTop.gone()
        scrimBottom.gone()
        scrimLeft.run {
            // A height of -1 is MATCH_PARENT. The width of 0 stretches each side scrim from the
            // parent edge to the preview's edge.
            layoutParams = ConstraintLayout.LayoutParams(0, -1).apply {
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
                startToStart = PARENT_ID
                endToStart = editArea.id
            }
            visible()
        }
        scrimRight.run {
            layoutParams = ConstraintLayout.LayoutParams(0, -1).apply {
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
                startToEnd = editArea.id
                endToEnd = PARENT_ID
            }
            visible()
        }

        (editArea.layoutParams as? ConstraintLayout.LayoutParams)?.run {
            // The preview takes the full height and gets its width from the ratio, which leaves
            // side gaps for the scrims.
            width = 0
            height = LayoutParams.MATCH_PARENT
            dimensionRatio = aspectRatio.toString()
        }
    }

    private fun showVerticalScrims() {
        scrimLeft.gone()
        scrimRight.gone()
        scrimTop.run {
            // A width of -1 is MATCH_PARENT. The height of 0 stretches each scrim from the parent
            // edge to the preview's top or bottom.
            layoutParams = ConstraintLayout.LayoutParams(-1, 0).apply {
                startToStart = PARENT_ID
                bottomToTop = editArea.id
                topToTop = PARENT_ID
                endToEnd = PARENT_ID
            }
            visible()
        }
        scrimBottom.run {
            layoutParams = ConstraintLayout.LayoutParams(-1, 0).apply {
                startToStart = PARENT_ID
                topToBottom = editArea.id
                bottomToBottom = PARENT_ID
                endToEnd = PARENT_ID
            }
            visible()
        }

        (editArea.layoutParams as? ConstraintLayout.LayoutParams)?.run {
            // The preview takes the full width and gets its height from the ratio, which leaves
            // gaps above and below for the scrims.
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = 0
            dimensionRatio = aspectRatio.toString()
        }
    }

    private fun View.visible() {
        this.visibility = View.VISIBLE
    }

    private fun View.gone() {
        this.visibility = View.GONE
    }
}
