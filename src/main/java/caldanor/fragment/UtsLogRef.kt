/*
 * Function object that sends each UTSEvent it receives to the tracker's log, for callers that
 * expect a (UTSEvent) -> Unit.
 */
package caldanor.fragment

import analytics.AnalyticsTracker
import analytics2.UTSEvent

internal class UtsLogRef(
    private val tracker: AnalyticsTracker,
) : (UTSEvent) -> Unit {
    fun logEvent(event: UTSEvent) {
        tracker.log(event)
    }

    override fun invoke(event: UTSEvent) {
        logEvent(event)
    }
}
