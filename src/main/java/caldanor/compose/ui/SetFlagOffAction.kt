package caldanor.compose.ui

import app.camera.StickerEditorActions

/**
 * Counterpart of SetFlagOnAction that always passes false to setEditMode.
 */
internal class SetFlagOffAction(
    private val stickerEditor: StickerEditorActions,
) : () -> Unit {
    private fun setFlagOff() {
        stickerEditor.setEditMode(false)
    }

    override fun invoke() {
        setFlagOff()
    }
}
