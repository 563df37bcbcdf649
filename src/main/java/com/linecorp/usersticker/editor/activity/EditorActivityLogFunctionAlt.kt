/*
 * Adapts an AnalyticsTracker to a (UTSEvent) -> Unit function, and invoking it passes the event
 * straight to the tracker's log.
 */
package com.linecorp.usersticker.editor.activity

import analytics.AnalyticsTracker
import com.linecorp.usersticker.tracking.uts.UTSEvent

/**
 * Invoke logging function of [AnalyticsTracker] with param.
 */
internal class EditorActivityLogFunctionAlt(private val receiver: AnalyticsTracker) :
    (UTSEvent) -> Unit {
    override fun invoke(p1: UTSEvent) {
        receiver.log(p1)
    }
}
