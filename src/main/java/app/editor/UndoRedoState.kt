package app.editor

/**
 * @param canUndo whether the undo operation can be performed
 * @param canRedo whether the redo operation can be performed
 */
data class UndoRedoState(
    val canUndo: Boolean = false,
    val canRedo: Boolean = false
)
