/*
 * Sends each event to the UtsTracker, and also to the Firebase logger when it converts to a
 * Firebase parameter. Region and member id go only to the UtsTracker, and login state is a local
 * flag.
 */
package analytics

import analytics2.AnalyticsEvent
import analytics2.UtsTracker
import app.analytics.FirebaseAnalyticsLogger

class AnalyticsTrackerImpl(
    private val firebaseAnalyticsUtil: FirebaseAnalyticsLogger,
    private val utsTrackingLogger: UtsTracker,
) : AnalyticsTracker {
    override fun logEvent(utsEvent: AnalyticsEvent) {
        utsTrackingLogger.logEvent(utsEvent)

        // Events whose toFirebaseParam is null reach only the UTS tracker.
        utsEvent.toFirebaseParam()?.let {
            firebaseAnalyticsUtil.logEvent(it)
        }
    }

    override fun setRegion(region: String) {
        utsTrackingLogger.setRegion(region)
    }

    override fun login(mid: String) {
        utsTrackingLogger.setMid(mid)
        _isLoggedIn = true
    }

    override fun isLoggedIn(): Boolean = _isLoggedIn
    /**
     * Starts false for each new instance and changes only through login and logout.
     */
    private var _isLoggedIn = false

    override fun logout() {
        utsTrackingLogger.reset()
        _isLoggedIn = false
    }
}
