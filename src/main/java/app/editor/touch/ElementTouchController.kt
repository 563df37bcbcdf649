/*
 * Turns raw touch events on the editor into drag, pinch-scale, rotate and tap actions on the
 * current target, which is either the base view's transformation target or a selected
 * ProjectElement. Each event goes to a gesture, a scale and a rotation detector in turn, and their
 * callbacks move, scale or rotate the target and keep the bounding box in step. Drags near the
 * layout centre and rotations near multiples of 45 degrees snap, show alignment hints and give a
 * haptic tick, and accumulators let the finger break out of a snap. Clicks on the bounding box
 * tools are forwarded to the caller's callbacks.
 */
package app.editor.touch

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.linecorp.caldanor.editor.element.project.ProjectElement
import com.linecorp.caldanor.editor.element.project.TransformableElementView
import app.camera.FeatureFlags
import app.editor3.databinding.ElementBoundingBoxBinding
import app.editor.project.DiagonalAlignmentLayout
import app.editor.project.ElementBoundingBoxView
import app.element.image.TextElementView
import app.extension.performHapticFeedbackSafely
import logging.Logger2 as Logger
import app.editor.mapping.getOrientationLabel
import app.overlay.EditableItem
import kotlin.math.abs
import kotlin.math.pow

/**
 * onSingleTap decides which item a tap hits and may return null, which leaves the selection
 * unchanged.
 */
@SuppressLint("ClickableViewAccessibility")
class ElementTouchController(
    private val editArea: ElementBoundingBoxView,
    private val projectLayout: DiagonalAlignmentLayout,
    private val projectBaseView: TransformableElementView?,
    private val onSingleTap: ((MotionEvent, EditableItem?) -> ProjectElement?),
    private val onDelete: ((ProjectElement) -> Unit),
    private val onFlipHorizontal: ((ProjectElement) -> Unit),
    private val onSwitchOrientation: ((TextElementView) -> Unit),
    private val onChangeColor: ((ProjectElement) -> Unit),
    val onTouchInteractionStart: (EditableItem?) -> Unit,
    private val onTouchInteractionFinished: (EditableItem?) -> Unit,
    private val onGestureInteractionStart: (EditableItem?) -> Unit,
) {
    /**
     * When true, getCurrentTarget uses the base view's target and ignores selectedElement, which
     * keeps any earlier value.
     */
    var isBaseViewSelected = false

    var selectedElement: ProjectElement? = null
        private set

    /**
     * Sum of the drag distances since the anchor entered the 20 px snap band on each axis; it is
     * reset to zero while the anchor is outside the band.
     */
    private var accumulatedDx = 0f
    private var accumulatedDy = 0f

    /**
     * Sum of the rotation degrees while the element is within one degree of an aligned angle.
     */
    private var accumulatedRotation = 0.0

    /**
     * Makes onGestureInteractionStart fire once per touch sequence; it is cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private var gestureStarted = false

    private val elementsLayout = projectLayout.elementsLayout
    private val alignmentHintLayout = projectLayout.alignmentHintLayoutBinding
    private val gestureDetector: GestureDetector
    /**
     * Exponent applied to the detector's scale factor: with the flag on, a 1.1 pinch step becomes
     * 1.1 squared, 1.21, so pinches scale faster.
     */
    private val scaleFactor = if (FeatureFlags.scaleBoostEnabled) 2F else 1F
    private val scaleDetector: ScaleGestureDetector
    private val rotationDetector: RotationGestureDetector

    fun getCurrentTarget(): EditableItem? {
        return if (isBaseViewSelected) projectBaseView?.transformationTarget else selectedElement
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        // The non-short-circuit or makes all three detectors see every event, even when an earlier
        // detector has handled it.
        return (gestureDetector.onTouchEvent(event)
                or scaleDetector.onTouchEvent(event)
                or rotationDetector.onTouchEvent(event))
                .let { handled ->
                    handleTouchUp(event) or handled
                }
    }

    /**
     * Runs after the detectors and always returns true, so onTouchEvent returns true for every
     * event and the view keeps receiving the stream.
     */
    private fun handleTouchUp(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP
            || event.actionMasked == MotionEvent.ACTION_CANCEL
        ) {
            updateGuideVisibility(false, false)
            hideAlignmentHints()
            gestureStarted = false
            // keep current element selected
            getCurrentTarget()?.let { onTouchInteractionFinished(it) }
        }
        /*
        * Always return true here
        * */
        return true
    }

    private fun notifyGestureStarted() {
        if (!gestureStarted) {
            gestureStarted = true
            onGestureInteractionStart(getCurrentTarget())
        }
    }

    private fun createGestureDetector(context: Context): GestureDetector {
        return GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                // Set by the first scroll of a drag and cleared on the next ACTION_DOWN, so only
                // that first scroll calls notifyStart.
                private var gestureStartNotified = false
                override fun onDown(e: MotionEvent): Boolean {
                    if (e.actionMasked == MotionEvent.ACTION_DOWN) {
                        gestureStartNotified = false
                    }
                    // GestureDetector delivers the later scroll and tap callbacks only when onDown
                    // returns true.
                    return true
                }

                private fun notifyStart() {
                    notifyGestureStarted()
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float,
                ): Boolean {
                    if (!gestureStartNotified) {
                        gestureStartNotified = true
                        notifyStart()
                    }
                    // distanceX and distanceY are the previous position minus the current one,
                    // which is why dragElement subtracts them from the anchor.
                    return getCurrentTarget()?.let { view ->
                        dragElement(view, distanceX, distanceY)
                        return@let true
                    } ?: false
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // The bounding box is redrawn only when the selection actually changes,
                    // because selectElement returns false for the current target.
                    val element = onSingleTap(e, getCurrentTarget())
                    if (element != null && selectElement(element)) {
                        editArea.showElementBoundingBox(element)
                    }
                    return true
                }
            }
        )
    }

    private fun createScaleDetector(
        context: Context,
        scaleFactorPower: Float
    ): ScaleGestureDetector {
        return ScaleGestureDetector(
            context,
            object : ScaleGestureDetector.OnScaleGestureListener {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    return getCurrentTarget()?.let { view ->
                        scaleElement(
                            view,
                            detector.scaleFactor.toDouble().pow(scaleFactorPower.toDouble())
                                .toFloat()
                        )
                        return@let true
                    } ?: false
                }

                // Returning true lets the detector go on to call onScale.
                override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                    notifyGestureStarted()
                    return true
                }

                override fun onScaleEnd(detector: ScaleGestureDetector) {
                    Logger.log("onScaleEnd")
                }
            })
    }

    private fun createRotationDetector(): RotationGestureDetector {
        return RotationGestureDetector(object : RotationGestureDetector.RotationListener {
            override fun onRotationStart(): Boolean {
                notifyGestureStarted()
                return true
            }

            // Only the angle hints are hidden here; the centre hints stay until touch up.
            override fun onRotationEnd(): Boolean {
                hideAlignmentHints()
                return true
            }

            override fun onRotate(degree: Double): Boolean {
                return getCurrentTarget()?.let { view ->
                    rotateElement(view, degree)
                    return@let true
                } ?: false
            }
        })
    }

    private fun hideAlignmentHints() {
        // Hides the four angle hints but not the two centre hints, which updateGuideVisibility
        // controls.
        alignmentHintLayout.horizontalAngleAlignmentHint.visibility = View.GONE

        alignmentHintLayout.verticalAngleAlignmentHint.visibility = View.GONE

        alignmentHintLayout.counterClockDiagonalAlignmentHint.visibility = View.GONE

        alignmentHintLayout.clockwiseDiagonalAlignmentHint.visibility = View.GONE
    }

    /**
     * The exact comparisons work because rotateElement passes either one of alignedAngles or null;
     * both 0 and 360 count as horizontal.
     */
    private fun isHorizontalAngle(angle: Double?) = angle == 0.0 || angle == 180.0 || angle == 360.0

    private fun isVerticalAngle(angle: Double?) = angle == 90.0 || angle == 270.0

    private fun isDiagonalClockwise(angle: Double?): Boolean {
        return angle == 45.0 || angle == 225.0
    }

    private fun isDiagonalCounter(angle: Double?): Boolean {
        return angle == 135.0 || angle == 315.0
    }

    /**
     * Selecting the base view sets isBaseViewSelected; selectedElement changes only for a
     * ProjectElement. An item that is already the target returns false and keeps the accumulators.
     */
    fun selectElement(view: EditableItem): Boolean {
        if (view != getCurrentTarget()) {
            isBaseViewSelected = view == projectBaseView
            if (view is ProjectElement)
                selectedElement = view
            resetAccumulators()
            return true
        }
        return false
    }

    /**
     * Returns the old target so onDeleteClick can pass it on after the selection and the bounding
     * box are cleared.
     */
    fun releaseElement(): EditableItem? {
        val releasedItem = getCurrentTarget()
        clearSelection()
        isBaseViewSelected = false
        editArea.hideBoundingBox()
        resetAccumulators()
        return releasedItem
    }

    /**
     * Clears only selectedElement; isBaseViewSelected keeps its value.
     */
    fun clearSelection() {
        selectedElement = null
    }

    private fun onFlipClick(view: View) {
        (getCurrentTarget() as? ProjectElement)?.let {
            onFlipHorizontal(it)
        }
    }

    /**
     * The element is released first, so it is no longer the target when onDelete runs.
     */
    private fun onDeleteClick(view: View) {
        (releaseElement() as? ProjectElement)?.let {
            onDelete(it)
        }
    }

    private fun onOrientationClick(
        boundBinding: ElementBoundingBoxBinding,
        view: View
    ) {
        (getCurrentTarget() as? TextElementView)?.let { textElement ->
            onSwitchOrientation(textElement)
            // The orientation is read after the callback, so the icon shows the new value if the
            // callback switches it synchronously.
            boundBinding.orientationIcon.setImageResource(textElement.orientation.value.getOrientationLabel())
        }
    }


    private fun onChangeColorClick(view: View) {
        (getCurrentTarget() as? ProjectElement)?.let {
            onChangeColor(it)
        }
    }

    /**
     * Snaps the anchor to the layout centre on each axis where the new position is within 20 px of
     * it. For example, in a layout 1000 wide with anchor x 495 and distanceX -3, x is 498, which
     * is within 20 of 500. The step then becomes 495 - 500 = -5 in the same convention as
     * distanceX, a shift to 500.
     */
    private fun dragElement(view: EditableItem, distanceX: Float, distanceY: Float) {
        /*
        * Handle alignment with the edit area center
        * */
        val anchorInEditArea = view.anchorInEditArea
        val pair = anchorInEditArea.let {
            it.x - distanceX to it.y - distanceY
        }

        val (x, y) = pair
        val center = elementsLayout.width / 2F to elementsLayout.height / 2F


        var newDistanceX = distanceX
        var newDistanceY = distanceY
        val dataAlignmentOrdinateMatched =
            Math.abs(x - center.first) < 20f
        var alignedHorizontalEdge = false
        if (dataAlignmentOrdinateMatched) {
            alignedHorizontalEdge = true
            accumulatedDx += distanceX
            // While the drag summed inside the band stays within 20 px the element holds the snap.
            // Beyond that, the summed distance is applied and the guide turns off, letting the
            // element leave.
            if (Math.abs(accumulatedDx) <= 20F) {
                newDistanceX = anchorInEditArea.x - center.first
            } else {
                newDistanceX = accumulatedDx
                alignedHorizontalEdge = false
            }
        } else {
            // Leaving the band resets the sum, so the next entry starts a fresh snap.
            accumulatedDx = 0F
        }
        var alignedVerticalEdge = false
        val dataAlignmentAbscissaMatched =
            Math.abs(y - center.second) < 20f
        if (dataAlignmentAbscissaMatched) {
            alignedVerticalEdge = true
            accumulatedDy += distanceY
            if (Math.abs(accumulatedDy) <= 20F) {
                newDistanceY = anchorInEditArea.y - center.second
            } else {
                newDistanceY = accumulatedDy
                alignedVerticalEdge = false
            }
        } else {
            accumulatedDy = 0F
        }

        // Each guide is shown only while its axis holds the snap, not after breaking free.
        updateGuideVisibility(
            alignedHorizontalEdge,
            alignedVerticalEdge
        )

        view.moveBy(
            newDistanceX,
            newDistanceY,
        )
        editArea.moveBoundingBox(
            view,
            newDistanceX,
            newDistanceY,
        )
    }

    private fun updateGuideVisibility(
        alignedHorizontalEdge: Boolean,
        alignedVerticalEdge: Boolean
    ) {
        val horizontalHintChanged = setVisibilityIf(alignmentHintLayout.horizontalCenterAlignmentHint) {
            alignedHorizontalEdge
        }

        val verticalHintChanged =
            setVisibilityIf(alignmentHintLayout.verticalCenterAlignmentHint) {
                alignedVerticalEdge
            }

        // Both flags report a change in either direction. Haptics fire only when a hint has just
        // become visible, not when it hides.
        val show = (horizontalHintChanged && alignmentHintLayout.horizontalCenterAlignmentHint.visibility == View.VISIBLE) || (verticalHintChanged && alignmentHintLayout.verticalCenterAlignmentHint.visibility == View.VISIBLE)

        if (show) {
            elementsLayout.performHapticFeedbackSafely(HapticFeedbackConstants.VIRTUAL_KEY)
        }
    }

    /**
     * Sets VISIBLE or GONE from the predicate and returns true when the visible state flipped
     * either way; a view that was INVISIBLE counts as not visible.
     */
    private fun setVisibilityIf(
        view: View,
        ok: () -> Boolean
    ): Boolean {
        val previousVisibility = view.visibility == View.VISIBLE
        val currentVisibility = ok.invoke()
        view.visibility = if (currentVisibility) View.VISIBLE else View.GONE

        return previousVisibility != currentVisibility
    }

    /**
     * Scaling redraws the whole bounding box, whereas drag and rotate move it by a delta.
     */
    private fun scaleElement(view: EditableItem, scaleFactor: Float) {
        view.scaleBy(scaleFactor)
        editArea.showElementBoundingBox(view)
    }

    private fun rotateElement(view: EditableItem, degree: Double) {

        val rotationInEditArea = view.rotationInEditArea
        val anchorInEditArea = view.anchorInEditArea


        // mod keeps the result in [0, 360), so -10 becomes 350, and the 360 entry can match angles
        // just below 360.
        val normalizedAngle = rotationInEditArea.mod(360F)
        // Closest aligned angle within one degree of the current rotation, if any
        val angle = alignedAngles.fold<Double, Double?>(null) { acc, alignedAngle ->
            val offset = abs(alignedAngle - normalizedAngle)
            // Example: a rotation of 89.4 is 0.6 from 90 and more than 1 from the others, so angle
            // is 90.
            if (offset <= 45.0 && offset <= 1.0 && (acc == null || offset <= abs(acc - normalizedAngle))) {
                alignedAngle
            } else {
                acc
            }
        }


        // Inside the one-degree band, the step is normalizedAngle - angle (89.4 - 90 = -0.6 in the
        // example) instead of the finger's rotation. Once the summed degrees pass plus or minus 1,
        // that sum is applied instead.
        val newRotation = if (angle != null) {
            accumulatedRotation += degree
            if (Math.abs(accumulatedRotation) <= 1F) {
                normalizedAngle - angle
            } else {
                accumulatedRotation
            }
        } else {
            // Outside every band the finger's rotation passes straight through and the sum
            // restarts.
            accumulatedRotation = 0.0
            degree
        }


        // The hints are positioned through the anchor and shown for whichever aligned angle
        // matched.
        updateAlignmentHints(anchorInEditArea.x, anchorInEditArea.y, angle)

        view.rotateBy(newRotation.toFloat())
        editArea.moveBoundingBox(
            view,
            distanceAngle = newRotation.toFloat()
        )
    }

    /**
     * Called when the selection changes and on release, so snap progress does not carry over to
     * another element.
     */
    private fun resetAccumulators() {
        accumulatedDx = 0F
        accumulatedDy = 0F
        accumulatedRotation = 0.0
    }

    private fun updateAlignmentHints(
        viewAnchorX: Float,
        viewAnchorY: Float,
        angle: Double?
    ) {
        var needVibrate = false
        alignmentHintLayout.horizontalAngleAlignmentHint.apply {
            translationY = viewAnchorY
        }.also { view ->
            val changed = setVisibilityIf(view) {
                isHorizontalAngle(angle)
            }
            needVibrate =
                needVibrate || changed && view.visibility == View.VISIBLE
        }

        alignmentHintLayout.verticalAngleAlignmentHint.apply {
            translationX = viewAnchorX
        }.also { view ->
            val changed = setVisibilityIf(view) {
                isVerticalAngle(angle)
            }
            needVibrate =
                needVibrate || changed && view.visibility == View.VISIBLE
        }

        // Offset of the anchor from the centre. width / 2 is integer division here, so 1001 gives
        // 500.
        val dx = viewAnchorX - elementsLayout.width / 2
        val dy = viewAnchorY - elementsLayout.height / 2


        // The diagonal hints shift along x when the valid edit area is wider than tall, otherwise
        // along y, by dx + dy or dx - dy.
        val showHorizontally =
            editArea.validEditArea.width > editArea.validEditArea.height

        alignmentHintLayout.counterClockDiagonalAlignmentHint.apply {
            if (showHorizontally) {
                translationX = dx + dy
            } else {
                translationY = dx + dy
            }
        }.also { view ->
            val changed = setVisibilityIf(view) {
                isDiagonalCounter(angle)
            }
            needVibrate =
                needVibrate || changed && view.visibility == View.VISIBLE
        }

        alignmentHintLayout.clockwiseDiagonalAlignmentHint.apply {
            if (showHorizontally) {
                translationX = dx - dy
            } else {
                translationY = dx - dy
            }
        }.also { view ->
            val changed = setVisibilityIf(view) {
                isDiagonalClockwise(angle)
            }
            needVibrate =
                needVibrate || changed && view.visibility == View.VISIBLE
        }

        // One haptic tick covers any number of hints that appeared in this update.
        if (needVibrate) {
            elementsLayout.performHapticFeedbackSafely(HapticFeedbackConstants.VIRTUAL_KEY)
        }
    }

    /**
     * Runs after every property initialiser, so elementsLayout and scaleFactor are set before the
     * detectors are built.
     */
    init {
        val context = elementsLayout.context
        gestureDetector = createGestureDetector(context)
        scaleDetector = createScaleDetector(context, scaleFactor)
        rotationDetector = createRotationDetector()

        editArea.elementBoundingBoxBinding.run {
            toolDelete.setOnClickListener(::onDeleteClick)
            toolFlipHorizontal.setOnClickListener(::onFlipClick)
            toolChangeColor.setOnClickListener(::onChangeColorClick)
            // The binding is passed along so the orientation icon can be updated after the switch.
            orientationIcon.setOnClickListener { onOrientationClick(this, it) }
        }
    }

    companion object {
        const val alignSteps = 8

        /**
         * Multiples of 45 from 0 to 360; 360 is listed as well as 0 so that a normalized angle
         * just below 360 still finds a match within one degree.
         */
        private val alignedAngles = listOf(
            0.0, 45.0, 90.0,
            135.0, 180.0,
            225.0, 270.0, 315.0,
            360.0
        )
    }
}
