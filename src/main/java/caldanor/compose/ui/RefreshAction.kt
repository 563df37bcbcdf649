package caldanor.compose.ui

import app.camera.DebugToolActions

internal class RefreshAction(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    /**
     * Its only call is saveSticker on stickerEditor.
     */
    private fun refresh() {
        stickerEditor.saveSticker()
    }

    override fun invoke() {
        refresh()
    }
}
