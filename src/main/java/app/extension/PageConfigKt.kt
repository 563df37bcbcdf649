/*
 * Builds a HistoryState from an optional history; a null history gives false, false, true, 0.
 */
package app.extension

import app.mask.HistoryState
import eraser.EraserHistory

fun <T> EraserHistory<T>?.toPageConfig(): HistoryState =
    HistoryState(this?.hasRedo() ?: false, this?.hasUndo() ?: false, true, this?.getUndoCount() ?: 0)
