/*
 * When an image focus state exists and reports playing, moves the editor view model back to root
 * focus; a null state does nothing.
 */
package com.linecorp.caldanor.editor.activity

import app.editor.EditorFocus
import app.editor.ImageFocusUiState

class ImagesSelectionEffect(
    private val state: ImageFocusUiState?,
    private val activity: EditorActivity,
) {
    fun run() {
        state?.let {
            if (it.isPlaying()) {
                activity.getEditorViewModelOf().updateState(EditorFocus.RootFocus())
            }
        }
    }
}
