/*
 * Contract for event logging, region setting and login state.
 */
package analytics

import analytics2.AnalyticsEvent

interface AnalyticsTracker {
    fun logEvent(utsEvent: AnalyticsEvent)

    fun setRegion(region: String)

    fun login(mid: String)

    fun isLoggedIn(): Boolean

    fun logout()
}
