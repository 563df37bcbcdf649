/*
 * Resets the project selection only when no image focus state exists and the editor view model
 * currently holds toolbar focus.
 */
package com.linecorp.caldanor.editor.activity

import app.editor.EditorFocus
import app.editor.ImageFocusUiState

class PlaybackStopEffect(private val state: ImageFocusUiState?, private val activity: EditorActivity) {
    fun run() {
        if (state == null && activity.getEditorViewModelOf().getEditorState() is EditorFocus.ToolbarFocus) {
            activity.getEditorProjectController().resetSelection()
        }
    }
}
