/*
 * Builds the analytics objects: a Firebase logger from the Context's FirebaseAnalytics instance, a
 * UtsTracker, and an AnalyticsTracker combining both.
 */
package analytics

import android.content.Context
import analytics2.UtsTracker
import analytics2.createTracker as createUtsTracker
import app.analytics.FirebaseAnalyticsLogger
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsModule {

    fun createFirebaseAnalyticsUtil(context: Context): FirebaseAnalyticsLogger {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        return FirebaseAnalyticsLogger(firebaseAnalytics)
    }

    /**
     * Delegates to the package-level create, which returns an AnalyticsTrackerImpl over both
     * loggers.
     */
    fun createTracker(
        firebaseAnalyticsUtil: FirebaseAnalyticsLogger,
        utsTrackingLogger: UtsTracker,
    ): AnalyticsTracker = create(firebaseAnalyticsUtil, utsTrackingLogger)

    fun createUtsTrackingLogger(): UtsTracker = createUtsTracker()
}
