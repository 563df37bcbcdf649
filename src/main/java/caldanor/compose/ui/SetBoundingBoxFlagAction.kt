/*
 * Each call stores the Boolean returned by flagState.toggleFlagValue() into
 * prefs.shouldShowDetectedObjectBoundingBox. The preference therefore receives the same value the
 * helper produces from the shared state.
 */
package caldanor.compose.ui

import androidx.compose.runtime.MutableState
import app.prefs.AppPreferences

internal class SetBoundingBoxFlagAction(
    private val prefs: AppPreferences,
    private val flagState: MutableState<Boolean>,
) : () -> Unit {
    private fun setBoundingBoxFlag() {
        prefs.shouldShowDetectedObjectBoundingBox = flagState.toggleFlagValue()
    }

    override fun invoke() {
        setBoundingBoxFlag()
    }
}
