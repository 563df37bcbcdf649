/*
 * Copies the editor view model's history state into the toolbar's panel state.
 */
package com.linecorp.caldanor.editor.activity

import app.editor.EditorToolBarState

internal suspend fun projectSyncCoroutine2(toolBarState: EditorToolBarState, activity: EditorActivity) {
    toolBarState.setPanelState(activity.editorViewModelOf.historyState)
}
