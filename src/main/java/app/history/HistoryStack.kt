/*
 * Keeps a linear undo/redo list of edit operations with a cursor at the last applied record, held
 * in Compose state so canUndo and canRedo recompute when it changes. Adding a record after undoing
 * discards everything past the cursor.
 */
package app.history

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.adjustment.EditOperation

class HistoryStack {
    /**
     * Index of the last applied record, where -1 means nothing is applied.
     */
    private var index by mutableStateOf(-1)
    private val history = mutableStateListOf<EditOperation>()

    fun addRecord(historyRecord: EditOperation) {
        // Drop the records that could still be redone before branching off
        if (index != history.lastIndex) {
            history.removeRange(index + 1, history.size)
        }
        history.add(historyRecord)
        index = history.lastIndex
    }

    fun clear() {
        history.clear()
        index = -1
    }

    private val canRedo by derivedStateOf { index < history.lastIndex }

    fun canRedo(): Boolean = canRedo

    private val canUndo by derivedStateOf { index >= 0 }

    fun canUndo(): Boolean = canUndo

    fun hasHistory(): Boolean = history.isNotEmpty()

    fun redo(): EditOperation? {
        if (!canRedo()) return null
        return history[++index]
    }

    fun undo(): EditOperation? {
        if (!canUndo()) return null
        // Returns the record at the cursor and then steps back, so a following redo returns that
        // same record again.
        return history[index--]
    }

    companion object
}
