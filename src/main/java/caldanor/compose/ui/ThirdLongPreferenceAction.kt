/*
 * Same flow as LongPreferenceAction, but the picked date goes to oaDialogLastShownTimestamp. The
 * preference is written first and the state second. The picker reads its starting date lazily
 * through state::value.
 */
package caldanor.compose.ui

import androidx.compose.runtime.MutableState

import app.camera.DebugToolActions
import app.prefs.AppPreferences

internal class ThirdLongPreferenceAction(
    private val actions: DebugToolActions,
    private val state: MutableState<Long>,
    private val preferences: AppPreferences
) : Function0<Unit> {

    override fun invoke() {
        showDatePicker(
            actions = actions,
            currentDate = state::value,
            onDateSet = { date ->
                preferences.oaDialogLastShownTimestamp = date
                state.value = date
            }
        )
    }
}
