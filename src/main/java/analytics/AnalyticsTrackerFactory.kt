/*
 * Factory that returns the concrete AnalyticsTrackerImpl as the AnalyticsTracker interface.
 */
package analytics

import analytics2.UtsTracker
import app.analytics.FirebaseAnalyticsLogger

fun create(
    firebaseAnalyticsUtil: FirebaseAnalyticsLogger,
    utsTrackingLogger: UtsTracker,
): AnalyticsTracker = AnalyticsTrackerImpl(firebaseAnalyticsUtil, utsTrackingLogger)
