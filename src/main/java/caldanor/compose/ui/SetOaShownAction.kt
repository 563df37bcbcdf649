package caldanor.compose.ui

import androidx.compose.runtime.MutableState
import app.prefs.AppPreferences

/**
 * Each call assigns the result of flagState.toggleFlagValue() to
 * prefs.displayAppReviewDebugNotification. The same shared state drives both the UI and the stored
 * preference.
 */
internal class SetOaShownAction(
    private val prefs: AppPreferences,
    private val flagState: MutableState<Boolean>,
) : () -> Unit {
    private fun setOaShown() {
        prefs.displayAppReviewDebugNotification = flagState.toggleFlagValue()
    }

    override fun invoke() {
        setOaShown()
    }
}
