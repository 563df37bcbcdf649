/*
 * Enables the flag only when the controller has no pending actions and the editor state is neither
 * toolbar focus nor a selection state. In every other case it disables the flag.
 */
package com.linecorp.caldanor.editor.activity

import app.editor.EditorFlag
import app.editor.EditorFocus
import editor.ui.isSelectionState

internal class ToolbarEnableCoroutine(
    private val flag: EditorFlag,
    private val activity: EditorActivity,
) {
    fun run() = flag.setEnabled(
        enabled = !activity.editorProjectController.hasPendingActions &&
            activity.editorViewModelOf.editorState !is EditorFocus.ToolbarFocus &&
            activity.editorViewModelOf.editorState.isSelectionState().not(),
    )
}
