package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Counterpart of SetFlagOffAction that always passes true to openMyInformation.
 */
internal class SetFlagOnAction(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    private fun setFlagOn() {
        stickerEditor.openMyInformation(true)
    }

    override fun invoke() {
        setFlagOn()
    }
}
