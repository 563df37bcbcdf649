/*
 * Logs every UTSEvent it is invoked with through the AnalyticsTracker supplied at construction.
 */
package com.linecorp.usersticker.activity

import analytics.AnalyticsTracker
import com.linecorp.usersticker.tracking.uts.UTSEvent

class UtsLogFunction(private val tracker: AnalyticsTracker) : (UTSEvent) -> Unit {
    override fun invoke(event: UTSEvent) = tracker.log(event)
}
