package app.editor.brush

/**
 * A brush sheet action waiting for BrushContent to carry it out on the brush view: start a new
 * drawing (Created), finish the drawing and place it (Moved), redo (Finished) or undo (Cleared)
 * a stroke.
 */
sealed interface BrushEditState {
    data object Created : BrushEditState
    data object Moved : BrushEditState
    data object Finished : BrushEditState
    data object Cleared : BrushEditState
}
