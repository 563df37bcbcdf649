/*
 * Opens showDatePicker with the current value of launchTime. When a date is chosen, the picked
 * value is written to LongStore.value and then into launchTime.
 */
package caldanor.compose.ui

import androidx.compose.runtime.MutableState
import app.camera.DebugToolActions
import app.imageutil.LongStore

internal class SetLastLaunchTimeAction(
    private val actions: DebugToolActions,
    private val launchTime: MutableState<Long>,
) : () -> Unit {
    private fun setLastLaunchTime() {
        showDatePicker(
            actions = actions,
            currentDate = { launchTime.readPendingLong() },
            onDateSet = {
                LongStore.value = it
                launchTime.writePendingLong(it)
            }
        )
    }

    override fun invoke() {
        setLastLaunchTime()
    }
}
