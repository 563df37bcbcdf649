/*
 * Builds the editing area in code: a video-preview EditArea centred vertically at a fixed aspect
 * ratio, two bordered views filling the space above and below it, and a bounding-box overlay
 * anchored at the top-left. showBoundingBox places the overlay over a selectable element using the
 * element's project geometry plus the EditArea's offset in this layout. applyTransformDelta then
 * shifts it by incremental amounts, and onSizeChanged reapplies the last shown element. The
 * overlay and borders use the largest translationZ so they draw above the preview.
 */
package com.linecorp.caldanor.editor.project

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import editarea.EditArea
import com.linecorp.caldanor.video.player.VideoPlayerView
import resources.R
import databinding.BoundingBoxBinding
import geometry.ProjectGeometry
import element.ProjectElement
import editormodel.ProjectAreaOffset
import kotlin.math.abs

/**
 * 편집 영역 (미리보기 + 행위)과 Bounding Box를 표시하는 레이아웃
 *
 * 주요 구성:
 * - 비디오 미리보기 영역 ([getValidEditArea])
 * - Bounding Box 영역
 */
class EditAreaLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object

    private val editArea: EditArea

    private val topBorder: View
    private val bottomBorder: View

    private val boundingBoxBinding: BoundingBoxBinding

    /**
     * Last element passed to showBoundingBox; hideBoundingBox does not clear it, so a later size
     * change shows the box again.
     */
    var boundingBoxBindingElement: ProjectElement? = null

    init {
        editArea = EditArea(context).apply {
            id = R.id.editArea
        }
        topBorder = View(context).apply {
            translationZ = Float.MAX_VALUE
            setBackgroundResource(R.drawable.boundingBoxBorder)
        }
        bottomBorder = View(context).apply {
            translationZ = Float.MAX_VALUE
            setBackgroundResource(R.drawable.boundingBoxBorder)
        }

        boundingBoxBinding = BoundingBoxBinding.inflate(LayoutInflater.from(context))
        boundingBoxBinding.root.translationZ = Float.MAX_VALUE

        // Height 0 with top and bottom tied to the parent centres the area vertically, and the
        // 270:320 ratio sets its size.
        addView(editArea, LayoutParams(LayoutParams.MATCH_PARENT, 0).apply {
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            this.dimensionRatio = "w,270:320"
        })

        // Each border stretches between a parent edge and the EditArea, filling the leftover
        // vertical space.
        addView(topBorder, LayoutParams(LayoutParams.MATCH_PARENT, 0).apply {
            topToTop = LayoutParams.PARENT_ID
            bottomToTop = editArea.id
        })
        addView(bottomBorder, LayoutParams(LayoutParams.MATCH_PARENT, 0).apply {
            topToBottom = editArea.id
            bottomToBottom = LayoutParams.PARENT_ID
        })

        addView(boundingBoxBinding.root, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topToTop = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID
        })

        clipChildren = false
        clipToPadding = false
    }

    fun getValidEditArea() = editArea
    fun getEditorPlayerView(): VideoPlayerView = editArea.playerView
    fun getElementBoundingBoxBinding() = boundingBoxBinding
    fun getValidProjectAreaOffset() = ProjectAreaOffset(editArea.left, editArea.top)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Re-runs the placement so the box follows the EditArea after a relayout.
        boundingBoxBindingElement?.let { (showBoundingBox(it)) }
    }

    fun hideBoundingBox() {
        boundingBoxBinding.root.visibility = GONE
    }

    fun showBoundingBox(projectElement: ProjectElement) {

        // An unselectable element leaves the stored element and any visible box unchanged.
        if (!projectElement.selectable) return

        boundingBoxBindingElement = projectElement

        // Posted so the EditArea's left and top are read after layout has assigned them.
        boundingBoxBinding.root.post {

            val offset = getValidProjectAreaOffset()

            // abs keeps the size positive for negative scale. For example, width 100, scaleX -1.5
            // and horizontal padding 20 give 150 + 20 = 170.
            val width = abs(projectElement.width * projectElement.scaleX).toInt() + projectElement.boundingBoxPaddingValues.horizontal()
            val height = abs(projectElement.height * projectElement.scaleX).toInt() + projectElement.boundingBoxPaddingValues.vertical()

            val layoutParams = (boundingBoxBinding.root.layoutParams as ConstraintLayout.LayoutParams).apply {
                this.width = width
                this.height = height
            }

            boundingBoxBinding.root.layoutParams = layoutParams

            boundingBoxBinding.root.rotation = projectElement.rotation

            // This centres the box on the element and moves it into this layout's coordinates. For
            // example, centerX 300 and width 170 give 300 - 85 + offset.x; width / 2 is integer
            // division, so 171 would also give 85.
            boundingBoxBinding.root.translationX = ProjectGeometry.centerX(projectElement) - (width / 2) + offset.x
            boundingBoxBinding.root.translationY = ProjectGeometry.centerY(projectElement) - (height / 2) + offset.y

            boundingBoxBinding.root.visibility = VISIBLE
        }
    }

    /**
     * Each non-null value is subtracted from the box's current value and a null leaves that
     * property alone. For example, translationX 50 with distanceX 10 becomes 40. Only the overlay
     * view moves, not the element.
     */
    fun applyTransformDelta(distanceX: Float? = null, distanceY: Float? = null, distanceAngle: Float? = null) {
        distanceX?.let { boundingBoxBinding.root.translationX = boundingBoxBinding.root.translationX - it }
        distanceY?.let { boundingBoxBinding.root.translationY = boundingBoxBinding.root.translationY - it }
        distanceAngle?.let { boundingBoxBinding.root.rotation = boundingBoxBinding.root.rotation - it }
    }
}
