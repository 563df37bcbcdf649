/*
 * Formats launchTime through readPendingLong and then formatTimestamp on every call, so the
 * returned text follows the state's current value.
 */
package caldanor.compose.ui

import androidx.compose.runtime.MutableState

internal class LaunchTimeTextSupplier(
    private val launchTime: MutableState<Long>,
) : () -> String {
    override fun invoke(): String {
        val instant = launchTime.readPendingLong()
        return instant.formatTimestamp()
    }
}
