package caldanor.compose.ui

import app.camera.StickerEditorActions

internal class DisableOptionAction(private val editorActions: StickerEditorActions) : () -> Unit {

    override fun invoke(): Unit = disableOption()

    /**
     * Counterpart of EnableOptionAction; always passes false to setImportProject.
     */
    fun disableOption() {
        editorActions.setImportProject(false)
    }
}
