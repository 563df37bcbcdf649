/*
 * Adapts TrackingUtil.log to a (UTSEvent) -> Unit callback; invoke forwards the event unchanged
 * through handleLogEvent.
 */
package com.linecorp.caldanor.activity

import tracking.TrackingUtil
import uts.UTSEvent

internal class LogEventReference(
    private val receiver: TrackingUtil
) : (UTSEvent) -> Unit {

    override fun invoke(p0: UTSEvent) = handleLogEvent(p0)

    fun handleLogEvent(p0: UTSEvent): Unit = receiver.log(p0)
}
