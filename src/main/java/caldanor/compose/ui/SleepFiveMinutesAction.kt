/*
 * Blocks whichever thread invokes it for TimeUnit.MINUTES.toMillis(5L), which is 300,000 ms,
 * before returning.
 */
package caldanor.compose.ui

import java.util.concurrent.TimeUnit

internal object SleepFiveMinutesAction : () -> Unit {
    private fun sleepFiveMinutes() {
        Thread.sleep(TimeUnit.MINUTES.toMillis(5L))
    }

    override fun invoke() {
        sleepFiveMinutes()
    }
}
