package caldanor.compose.ui

import app.camera.DebugToolActions
import app.camera.StickerEditorMode

internal class ClearAllDownloadsAction(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    /**
     * Its only call opens the editor in StickerEditorMode.All.
     */
    private fun clearAllDownloads() {
        stickerEditor.resetTutorials(StickerEditorMode.All)
    }

    override fun invoke() {
        clearAllDownloads()
    }
}
