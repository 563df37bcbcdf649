/*
 * Wraps one EditOperation as either an undo step or a redo step.
 */
package app.editor

import app.adjustment.EditOperation

sealed class HistoryAction {
    data class Undo(val record: EditOperation) : HistoryAction()

    data class Redo(val record: EditOperation) : HistoryAction()
}
