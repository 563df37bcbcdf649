package com.linecorp.caldanor.editor.activity

import analytics.AnalyticsTracker
import analytics2.AnalyticsEvent

internal class UtsEventLogForwarderU(private val receiver: AnalyticsTracker) : (AnalyticsEvent) -> Unit {
    /**
     * Passes each event unchanged to the tracker's log.
     */
    override fun invoke(p1: AnalyticsEvent) {
        receiver.log(p1)
    }
}
