/*
 * Brings toolbar, selection and snackbar in line with the editor state, which run reads once at
 * the start so all three checks see the same state.
 */
package com.linecorp.caldanor.editor.activity

import app.editor.EditorToolBarState
import editor.ui.component.ScaffoldState
import editor.state.isAppliedState

internal class ActionStateCoroutine(
    private val activity: EditorActivity,
    private val toolbarState: EditorToolBarState,
    private val scaffoldState: ScaffoldState,
) {
    fun run() {
        val state = activity.editorViewModelOf.editorState
        if (activity.shouldClearSelection(state)) {
            activity.editorProjectController.clearElementSelection()
            activity.editArea.hideBoundingBox()
        }
        toolbarState.setBusy(
            busy = activity.isNotMediaState(state),
        )
        if (state.isAppliedState()) {
            // The safe call means nothing happens when no snackbar is showing.
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }
}
