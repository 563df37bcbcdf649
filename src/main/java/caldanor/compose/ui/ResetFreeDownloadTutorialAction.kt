/*
 * Wraps a tutorial reset with TutorialResetType.FreeDownload in a no-argument function; invoke
 * only forwards to the private reset method.
 */
package caldanor.compose.ui

import app.camera.DebugToolActions
import app.camera.TutorialResetType

internal class ResetFreeDownloadTutorialAction(
    private val actions: DebugToolActions,
) : () -> Unit {
    /**
     * Its only call resets the tutorials of TutorialResetType.FreeDownload.
     */
    private fun resetFreeDownloadTutorial() {
        actions.resetTutorials(TutorialResetType.FreeDownload)
    }

    override fun invoke() {
        resetFreeDownloadTutorial()
    }
}
