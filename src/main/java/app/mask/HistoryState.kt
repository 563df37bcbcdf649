/*
 * Holds undo, redo and next flags and a history count, which default to off and zero.
 */
package app.mask

class HistoryState(
    val isRedoEnabled: Boolean = false,
    val isUndoEnabled: Boolean = false,
    val isNextEnabled: Boolean = false,
    val historyCount: Int = 0,
)
