/*
 * Opens showDatePicker with the current state value. When a date is picked, the Long is written to
 * lastLaunchTimestamp first and then copied into the state. state::value is a property reference,
 * so it is read only when the picker calls it.
 */
package caldanor.compose.ui

import androidx.compose.runtime.MutableState

import app.camera.DebugToolActions
import app.prefs.AppPreferences

internal class LongPreferenceAction(
    private val actions: DebugToolActions,
    private val state: MutableState<Long>,
    private val preferences: AppPreferences
) : Function0<Unit> {

    override fun invoke() {
        showDatePicker(
            actions = actions,
            currentDate = state::value,
            onDateSet = { date ->
                preferences.lastLaunchTimestamp = date
                state.value = date
            }
        )
    }
}
