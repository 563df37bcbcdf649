package caldanor.compose.ui

import app.camera.StickerEditorActions
import app.camera.StickerEditorMode

internal class ClearFreeDownloadAction(
    private val stickerEditor: StickerEditorActions,
) : () -> Unit {
    /**
     * Its only call opens the editor in StickerEditorMode.FreeDownload.
     */
    private fun clearFreeDownload() {
        stickerEditor.openEditor(StickerEditorMode.FreeDownload)
    }

    override fun invoke() {
        clearFreeDownload()
    }
}
