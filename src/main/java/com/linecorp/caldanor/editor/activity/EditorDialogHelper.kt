/*
 * Turns the editor's two export failures into dialogs on the top dialog host. Dismissing either
 * dialog calls EditorViewModel.resetState, so the view model's state is reset whichever error was
 * shown.
 */
package com.linecorp.caldanor.editor.activity

import analytics.AnalyticsTracker
import app.dialog.DialogState
import app.dialog.EditorTopDialogState
import app.editor3.EditorViewModel
import com.linecorp.caldanor.editor.model.project.ProjectBaseType

/**
 * Queues the editor's export error dialogs on the top dialog host.
 */
class EditorDialogHelper(
    private val editorTopDialogState: EditorTopDialogState,
    private val editorViewModel: EditorViewModel,
    private val projectBaseType: ProjectBaseType,
    private val trackingUtil: AnalyticsTracker,
) {
    /**
     * Used when the generated file is over the size limit.
     */
    fun showSizeLimitDialog() {
        editorTopDialogState.show(DialogState.GeneratedFileTooLarge(onDismiss = editorViewModel::resetState))
    }

    /**
     * Used for any other generation failure.
     */
    fun showErrorDialog() {
        editorTopDialogState.show(DialogState.GenerationError(onDismiss = editorViewModel::resetState))
    }
}
