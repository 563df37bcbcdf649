package editor.ui

import editor.ui.EditorState
import editor.ui.component.SheetState

/**
 * Resets the editor state and collapses the sheet.
 */
internal suspend fun EditorUiLaunchedAction(
    onFocus: (EditorState) -> Unit,
    sheetState: SheetState,
) {
    // Focus resets first, so it stays reset even if collapsing is cancelled.
    onFocus(EditorState.RootFocus())
    sheetState.collapse()
}
