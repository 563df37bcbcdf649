/*
 * Copies the controller's current top-bar action into the toolbar's button state, reading the
 * action again on every run.
 */
package com.linecorp.caldanor.editor.activity

import app.editor.EditorToolBarState

internal class ProjectSyncCoroutine(
    private val toolbarState: EditorToolBarState,
    private val activity: EditorActivity,
) {
    fun run() = toolbarState.setButtonState(
        topBarAction = activity.editorProjectController.getTopBarAction(),
    )
}
