package caldanor.compose.ui

import app.camera.DebugToolActions

internal class PickVideoToEditorAction(private val actions: DebugToolActions) : () -> Unit {

    override fun invoke(): Unit = pickVideoToEditor()

    /**
     * Counterpart of ImportProjectToEditorAction; always passes false to openEditor.
     */
    fun pickVideoToEditor() {
        actions.openEditor(false)
    }
}
