package caldanor.compose.ui

import app.camera.DebugToolActions
import app.camera.TutorialResetType

internal class ClearAllDownloadsAction(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    /**
     * Its only call opens the editor in TutorialResetType.All.
     */
    private fun clearAllDownloads() {
        stickerEditor.resetTutorials(TutorialResetType.All)
    }

    override fun invoke() {
        clearAllDownloads()
    }
}
