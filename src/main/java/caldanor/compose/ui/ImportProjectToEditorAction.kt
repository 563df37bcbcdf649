package caldanor.compose.ui

import app.camera.DebugToolActions

internal class ImportProjectToEditorAction(private val actions: DebugToolActions) : () -> Unit {

    override fun invoke(): Unit = importProjectToEditor()

    /**
     * Counterpart of PickVideoToEditorAction; always passes true to openEditor.
     */
    fun importProjectToEditor() {
        actions.openEditor(true)
    }
}
