/*
 * Wraps a tutorial reset with TutorialResetType.All in a no-argument function, so the debug tool
 * can pass it as a click handler.
 */
package caldanor.compose.ui

import app.camera.DebugToolActions
import app.camera.TutorialResetType

internal class ResetAllTutorialsAction(
    private val actions: DebugToolActions,
) : () -> Unit {
    /**
     * Its only call resets the tutorials of TutorialResetType.All.
     */
    private fun resetAllTutorials() {
        actions.resetTutorials(TutorialResetType.All)
    }

    override fun invoke() {
        resetAllTutorials()
    }
}
