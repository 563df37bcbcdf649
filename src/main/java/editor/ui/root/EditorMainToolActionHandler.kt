package editor.ui.root

import app.editor.EditorTool

/**
 * Receives the tool actions of the editor's main tool bar.
 */
interface EditorMainToolActionHandler {
    /**
     * Called with the tool chosen in the main tool bar.
     */
    fun onToolAction(tool: EditorTool)
}
