package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Counterpart of SetFlagOnAction that always passes false to openMyInformation.
 */
internal class SetFlagOffAction(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    private fun setFlagOff() {
        stickerEditor.openMyInformation(false)
    }

    override fun invoke() {
        setFlagOff()
    }
}
