package caldanor.compose.ui

import app.camera.DebugToolActions

internal class ResetStateAction2(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    /**
     * Its only effect is calling showLoading on stickerEditor.
     */
    private fun resetState() {
        stickerEditor.showLoading()
    }

    override fun invoke() {
        resetState()
    }
}
