/*
 * Gathers five editor layout rectangles into one value for the tutorial screen. It is built only
 * through create, which reads each rectangle from a BoundingRectState and gives up with null as
 * soon as one is absent.
 */
package ui.tutorial

import androidx.compose.ui.geometry.Rect
import editor.ui.BoundingRectState

/**
 * Internal, so the tutorial's screen reads it.
 */
internal data class EditorUiBoundingRectStateForTutorial(
    val rootLayoutRect: Rect,
    val validEditAreaRect: Rect,
    val undoRedoButtonsRect: Rect,
    val adjustLayerOrderButtonRect: Rect,
    val saveButtonRect: Rect,
) {
    companion object {
        // Returns null if any of the rects is missing.
        fun create(
            editorUiBoundingRectState: BoundingRectState,
        ): EditorUiBoundingRectStateForTutorial? {

            // Each Elvis returns at once, so later getters are skipped after the first null. Each
            // field is filled from the getter on its own line, and the getter names differ from
            // the field names.
            val rootLayoutRect = editorUiBoundingRectState.getBottomBound()
                ?: return null
            val validEditAreaRect = editorUiBoundingRectState.getWindowRect()
                ?: return null
            val undoRedoButtonsRect = editorUiBoundingRectState.getStableRect()
                ?: return null
            val adjustLayerOrderButtonRect = editorUiBoundingRectState.getTopBound()
                ?: return null
            val saveButtonRect = editorUiBoundingRectState.getSelectedRect()
                ?: return null

            return EditorUiBoundingRectStateForTutorial(
                rootLayoutRect = rootLayoutRect,
                validEditAreaRect = validEditAreaRect,
                undoRedoButtonsRect = undoRedoButtonsRect,
                adjustLayerOrderButtonRect = adjustLayerOrderButtonRect,
                saveButtonRect = saveButtonRect,
            )
        }
    }
}
