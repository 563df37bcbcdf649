/*
 * Runs the adjustment panel's history, with the project's adjustment controller serving both as
 * the exposed FilterState and as the holder of the undo and redo stacks of before/after records.
 * clearAll seeds the items and empties both stacks at the start, and undo and redo push new
 * records. commit and close move the top record between the stacks and apply its before or after
 * state. cancel collapses the whole undo stack into one record for the project. Most calls also
 * report an event through logCallback.
 */
package app.editor.flow

import app.editor2.EditorTop.EditorTopBar.EditorTopBarEvents
import app.editor2.EditorTop.AdjustmentModal.AdjustmentModalEvents
import analytics2.AnalyticsEvent
import app.adjustment.AdjustmentRecord
import app.adjustment.EditOperation
import app.editor.mapping.toMediaKind
import app.editor.mapping.toPlaybackMode
import app.editor.project.EditorProjectController
import app.editor2.EditorTop
import app.sticker.mapper.toAdjustmentModel
import app.sticker.mapper.toAdjustmentType
import app.sticker.mapper.toAdjustments
import app.sticker.mapper.toFilterModels
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.filter.core.FilterType
import filter.state.FilterController
import filter.state.FilterState

class FilterAdjustmentPresenter(
    private val editorProjectController: EditorProjectController,
    private val projectBaseType: ProjectBaseType,
    private val logCallback: (AnalyticsEvent) -> Unit
) : FilterController {
    private val editorState = editorProjectController.adjustmentController
    private val projectTypeKey = projectBaseType.toMediaKind()
    private val projectTypeLabel = projectBaseType.toPlaybackMode()

    /**
     * Any new record clears the redo stack, so stale redo entries can't be reapplied over it.
     */
    private fun pushHistory(history: EditOperation.AdjustmentHistory) {
        editorState.undoHistory += history
        editorState.redoHistory.clear()
    }

    /**
     * Returns the state at the current history position: the last undo record's after, else the
     * last redo record's before, else a record built from the items and currentType set by
     * clearAll.
     */
    private fun currentSnapshot(): AdjustmentRecord =
        editorState.undoHistory.lastOrNull()?.after
            ?: editorState.redoHistory.lastOrNull()?.before
            ?: AdjustmentRecord(
                editorState.items,
                editorState.currentType?.toAdjustmentModel()
            )

    override val state: FilterState
        get() = editorState

    override fun undo() {
        val items = editorState.appliedAdjustments.toFilterModels()
        val before = currentSnapshot()
        // A record is pushed only when the applied adjustments differ from that state, so calling
        // this without a change adds nothing.
        if (items != before.adjustments) {
            val after = AdjustmentRecord(items, editorState.selectedType?.toAdjustmentModel())
            pushHistory(EditOperation.AdjustmentHistory(before = before, after = after))
        }
    }

    override fun redo() {
        val before = currentSnapshot()
        // An empty list with no selected type records a reset of every adjustment.
        val after = AdjustmentRecord(emptyList(), null)
        pushHistory(EditOperation.AdjustmentHistory(before = before, after = after))
        editorProjectController.showAdjustments()
        logCallback(EditorTop.AdjustmentModal.AdjustmentModalEvents.clear(projectTypeKey, projectTypeLabel))
    }

    override fun applyAdjustment(adjustment: Filter.Adjustment) {
        editorProjectController.applyAdjustment(adjustment)
    }

    override fun clearAll() {
        // When no adjustments are applied yet, the items fall back to the project controller's
        // current adjustments.
        editorState.items = if (editorState.appliedAdjustments.isEmpty()) {
            editorProjectController.currentAdjustments.toFilterModels()
        } else {
            editorState.appliedAdjustments.toFilterModels()
        }
        editorState.currentType = editorState.selectedType
        editorState.undoHistory.clear()
        editorState.redoHistory.clear()
        logCallback(EditorTop.EditorTopBar.EditorTopBarEvents.adjustment(projectTypeKey, projectTypeLabel))
    }

    override fun commit() {
        // The top undo record moves to the redo stack and its before state is applied; an empty
        // stack returns without logging.
        if (editorState.undoHistory.isEmpty()) return
        val record = editorState.undoHistory.last()
        editorState.redoHistory += editorState.undoHistory.removeAt(editorState.undoHistory.lastIndex)
        editorProjectController.applyAdjustments(
            record.before.adjustments.toAdjustments(),
            record.before.selectedAdjustmentType?.toAdjustmentType()
        )
        logCallback(EditorTop.AdjustmentModal.AdjustmentModalEvents.undo(projectTypeKey, projectTypeLabel))
    }

    override fun cancel() {
        val before = editorState.undoHistory.firstOrNull()?.before
        val after = editorState.undoHistory.lastOrNull()?.after
        // Example: records A→B and B→C become one record A→C, and an empty stack passes null.
        val history = if (before != null && after != null) {
            EditOperation.AdjustmentHistory(before = before, after = after)
        } else {
            null
        }
        editorProjectController.applyAdjustmentHistory(history)
        logCallback(EditorTop.AdjustmentModal.AdjustmentModalEvents.finish(projectTypeKey, projectTypeLabel))
    }

    override fun select(adjustmentType: FilterType.AdjustmentType) {
        logCallback(
            EditorTop.AdjustmentModal.AdjustmentModalEvents.byAdjustmentType(
                adjustmentType.toEditorAdjustment(),
                projectTypeKey,
                projectTypeLabel
            )
        )
    }

    override fun close() {
        if (editorState.redoHistory.isEmpty()) return
        // Mirror of commit: the top redo record returns to the undo stack and its after state is
        // applied.
        val record = editorState.redoHistory.removeAt(editorState.redoHistory.lastIndex)
        editorState.undoHistory += record
        editorProjectController.applyAdjustments(
            record.after.adjustments.toAdjustments(),
            record.after.selectedAdjustmentType?.toAdjustmentType()
        )
        logCallback(EditorTop.AdjustmentModal.AdjustmentModalEvents.redo(projectTypeKey, projectTypeLabel))
    }
}
