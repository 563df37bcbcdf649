package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Counterpart of SetFlagOffAction that always passes true to setEditMode.
 */
internal class SetFlagOnAction(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    private fun setFlagOn() {
        stickerEditor.setEditMode(true)
    }

    override fun invoke() {
        setFlagOn()
    }
}
