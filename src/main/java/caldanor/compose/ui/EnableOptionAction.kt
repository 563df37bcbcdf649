package caldanor.compose.ui

import app.camera.StickerEditorActions

internal class EnableOptionAction(private val editorActions: StickerEditorActions) : () -> Unit {

    override fun invoke(): Unit = enableOption()

    /**
     * Counterpart of DisableOptionAction; always passes true to setImportProject.
     */
    fun enableOption() {
        editorActions.setImportProject(true)
    }
}
