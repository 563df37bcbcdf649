/*
 * Turns multi-touch callbacks into drawing events for the registered BoundingBoxListener objects,
 * or into zoom-and-pan updates on a BoundingRectState. onTouchModeBegan picks a tool, and
 * onTransform and onTouchModeEnded then read it. A fresh single touch draws, a multi touch
 * transforms, and a single touch that begins after another mode keeps the previous tool. The tool
 * is cleared when a gesture ends without handing over to another mode, or when hide is called.
 */
package app.editor.project

import androidx.compose.ui.geometry.Offset
import app.editor.touch.MultiTouchTransformListener
import app.editor.touch.TouchMode
import editor.ui.BoundingRectState
import editor.ui.ViewTransformInfo

/**
 * A gesture handler for bounding box views.
 *
 */
class BoundingBoxGestureHandler(private val editorUiBoundingRectState: BoundingRectState) : MultiTouchTransformListener {
    /**
     * Being a set, a listener that is added twice is registered once and gets each callback once.
     */
    private val gestureHandlerListeners = mutableSetOf<BoundingBoxListener>()

    private var currentEditorTool: EditorTool? = null

    override fun onTouchModeBegan(touchMode: TouchMode, centroid: Offset, isBeginAfterOtherTouchMode: Boolean) {
        // A single touch that begins after another mode keeps the current tool, so it does not
        // start a new stroke.
        currentEditorTool = if (touchMode == TouchMode.SINGLE_TOUCH && isBeginAfterOtherTouchMode.not()) {
            EditorTool.DRAWING
        } else if (touchMode == TouchMode.MULTI_TOUCH) {
            EditorTool.TRANSFORMING
        } else {
            currentEditorTool
        }

        if (currentEditorTool == EditorTool.DRAWING) {
            gestureHandlerListeners.forEach {
                it.onTouchDown(centroid.x, centroid.y)
            }
        }
    }

    override fun onTransform(touchMode: TouchMode, centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        if (currentEditorTool == EditorTool.DRAWING) {
            gestureHandlerListeners.forEach {
                it.onTouchMove(centroid.x, centroid.y)
            }
        } else if (currentEditorTool == EditorTool.TRANSFORMING) {
            applyTransform(centroid, pan, zoom)
        }
    }

    override fun onTouchModeEnded(touchMode: TouchMode, isEndBeforeOtherTouchMode: Boolean) {
        if (currentEditorTool == EditorTool.DRAWING) {
            gestureHandlerListeners.forEach {
                it.onTouchUp()
            }
        }

        // When the gesture hands over to another mode, the tool is kept for the next
        // onTouchModeBegan.
        if (isEndBeforeOtherTouchMode.not()) {
            currentEditorTool = null
        }
    }

    /**
     * Zooms about the centroid and pans, starting from the state's current transform. appliedScale
     * is the zoom that was actually allowed: at scale 9.5 with zoom 1.2, newScale is clamped to 10
     * and appliedScale is about 1.053. The dx and dy terms keep the point under the centroid in
     * place.
     */
    private fun applyTransform(centroid: Offset, pan: Offset, zoom: Float) {
        val baseTransformInfo = editorUiBoundingRectState.getTransform()
        // Without an editor rect, the transform is left unchanged.
        val boundsInEditorView = editorUiBoundingRectState.getEditorRect() ?: return
        val editorSize = boundsInEditorView.size
        val oldScale = baseTransformInfo.scale
        val newScale = (oldScale * zoom).coerceIn(zoomRange)
        val appliedScale = newScale / oldScale
        val dx = centroid.x - (editorSize.width) / 2f - baseTransformInfo.translationX
        val dy = centroid.y - (editorSize.height) / 2f - baseTransformInfo.translationY
        val translationX = baseTransformInfo.translationX + (pan.x * newScale) + (dx * (1 - appliedScale))
        val translationY = baseTransformInfo.translationY + (pan.y * newScale) + (dy * (1 - appliedScale))
        // Translation is limited to half of the size gained by scaling
        val maxTranslationX = (editorSize.width * newScale - editorSize.width) / 2f
        val maxTranslationY = (editorSize.height * newScale - editorSize.height) / 2f
        // Example: a 1000-wide editor at scale 2 allows translationX from -500 to 500. At scale 1
        // the range is 0 to 0, so panning is locked.
        val newTranslationX = translationX.coerceIn(-maxTranslationX, maxTranslationX)
        val newTranslationY = translationY.coerceIn(-maxTranslationY, maxTranslationY)

        // Rotation is always reset to 0, because this handler only zooms and pans.
        editorUiBoundingRectState.setTransform(ViewTransformInfo(translationX = newTranslationX, translationY = newTranslationY, scale = newScale, rotation = 0f))
    }

    fun addListener(listener: BoundingBoxListener) {
        gestureHandlerListeners.add(listener)
    }

    /**
     * Each listener gets a down and then an up at the same point, with no move in between.
     */
    fun notifyTap(position: Offset) {
        gestureHandlerListeners.forEach {
            it.onTouchDown(position.x, position.y)
            it.onTouchUp()
        }
    }

    fun removeListener(listener: BoundingBoxListener) {
        gestureHandlerListeners.remove(listener)
    }

    fun show() {
        editorUiBoundingRectState.setVisible(true)
    }

    fun hide() {
        editorUiBoundingRectState.setVisible(false)
        // Clearing the tool makes any later onTransform in the current gesture do nothing.
        currentEditorTool = null
    }

    companion object {
        private val zoomRange = 1f..10f
    }
}
