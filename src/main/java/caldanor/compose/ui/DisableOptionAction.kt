package caldanor.compose.ui

import app.camera.DebugToolActions

internal class DisableOptionAction(private val editorActions: DebugToolActions) : () -> Unit {

    override fun invoke(): Unit = disableOption()

    /**
     * Counterpart of EnableOptionAction; always passes false to openEditor.
     */
    fun disableOption() {
        editorActions.openEditor(false)
    }
}
