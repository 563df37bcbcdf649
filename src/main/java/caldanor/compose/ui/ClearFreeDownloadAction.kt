package caldanor.compose.ui

import app.camera.DebugToolActions
import app.camera.TutorialResetType

internal class ClearFreeDownloadAction(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    /**
     * Its only call opens the editor in TutorialResetType.FreeDownload.
     */
    private fun clearFreeDownload() {
        stickerEditor.resetTutorials(TutorialResetType.FreeDownload)
    }

    override fun invoke() {
        clearFreeDownload()
    }
}
