package caldanor.compose.ui

import app.camera.DebugToolActions
import app.camera.StickerEditorMode

internal class ClearFreeDownloadAction(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    /**
     * Its only call opens the editor in StickerEditorMode.FreeDownload.
     */
    private fun clearFreeDownload() {
        stickerEditor.resetTutorials(StickerEditorMode.FreeDownload)
    }

    override fun invoke() {
        clearFreeDownload()
    }
}
