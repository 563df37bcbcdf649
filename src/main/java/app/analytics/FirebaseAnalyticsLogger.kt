/*
 * Forwards a tracking parameter's event name and values to Firebase Analytics, then writes the
 * same name and values to the app log.
 */
package app.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.linecorp.caldanor.model.tracking.FirebaseAnalyticsParam
import logging.Logger2

open class FirebaseAnalyticsLogger(private val firebaseAnalytics: FirebaseAnalytics) {
    fun logEvent(param: FirebaseAnalyticsParam) {
        this.firebaseAnalytics.logEvent(param.eventName, param.values)
        Logger2.log("[Analytics]FirebaseAnalytics: log eventName: " + param.eventName + ", values: " + param.values)
    }
}
