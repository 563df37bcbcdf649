package com.linecorp.caldanor.editor.activity

import analytics.AnalyticsTracker
import analytics2.AnalyticsEvent

internal class UtsEventLogForwarderR(private val receiver: AnalyticsTracker) : (AnalyticsEvent) -> Unit {
    /**
     * Passes each event unchanged to the tracker's logEvent.
     */
    override fun invoke(event: AnalyticsEvent) {
        receiver.logEvent(event)
    }
}
