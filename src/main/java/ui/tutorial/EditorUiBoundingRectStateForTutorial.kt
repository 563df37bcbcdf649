package ui.tutorial

import androidx.compose.ui.geometry.Rect
import editor.ui.BoundingRectState

/**
 * Private, so it is only built and read within this file.
 */
private data class EditorUiBoundingRectStateForTutorial(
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

            // Each rect comes from a differently named BoundingRectState property, so keep this
            // mapping when renaming either side. The first missing rect returns null and skips the
            // rest.
            val rootLayoutRect = editorUiBoundingRectState.bottomBound
                ?: return null
            val validEditAreaRect = editorUiBoundingRectState.windowRect
                ?: return null
            val undoRedoButtonsRect = editorUiBoundingRectState.stableRect
                ?: return null
            val adjustLayerOrderButtonRect = editorUiBoundingRectState.topBound
                ?: return null
            val saveButtonRect = editorUiBoundingRectState.selectedRect
                ?: return null

            // All five rects are non-null here, so a partial state never yields an instance.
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
