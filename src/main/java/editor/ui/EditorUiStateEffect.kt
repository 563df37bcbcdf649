/*
 * Reports a record state as shown; any state other than EditorState.Record makes the cast throw
 * ClassCastException.
 */
package editor.ui

import editor.ui.EditorState
import ui.tutorial.TutorialRecordListener

internal suspend fun EditorUiStateEffect(
    listener: TutorialRecordListener,
    state: EditorState,
) {
    listener.onRecordShown(state as EditorState.Record)
}
