package caldanor.compose.ui

import app.camera.StickerEditorActions

internal class ResetStateAction2(
    private val stickerEditor: StickerEditorActions,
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
