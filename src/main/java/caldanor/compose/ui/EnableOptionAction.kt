package caldanor.compose.ui

import app.camera.DebugToolActions

internal class EnableOptionAction(private val editorActions: DebugToolActions) : () -> Unit {

    override fun invoke(): Unit = enableOption()

    /**
     * Counterpart of DisableOptionAction; always passes true to openEditor.
     */
    fun enableOption() {
        editorActions.openEditor(true)
    }
}
