package caldanor.compose.ui

import app.camera.StickerEditorActions

internal class RefreshAction(
    private val stickerEditor: StickerEditorActions,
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
