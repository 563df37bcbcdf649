/*
 * Passes each UTSEvent it receives straight to the injected AnalyticsTracker's log method.
 */
package com.linecorp.usersticker.activity

import analytics.AnalyticsTracker
import com.linecorp.usersticker.tracking.uts.UTSEvent

class LogEventFunction(private val tracker: AnalyticsTracker) : (UTSEvent) -> Unit {
    override fun invoke(event: UTSEvent) {
        tracker.log(event)
    }
}
