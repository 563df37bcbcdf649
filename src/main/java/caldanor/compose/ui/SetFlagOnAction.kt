package caldanor.compose.ui

import app.camera.StickerEditorActions

/**
 * Counterpart of SetFlagOffAction that always passes true to setEditMode.
 */
internal class SetFlagOnAction(
    private val stickerEditor: StickerEditorActions,
) : () -> Unit {
    private fun setFlagOn() {
        stickerEditor.setEditMode(true)
    }

    override fun invoke() {
        setFlagOn()
    }
}
