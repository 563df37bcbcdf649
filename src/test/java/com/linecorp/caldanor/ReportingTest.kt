/*
 * Sends a view and a click through the app's analytics tracker. It checks both the Firebase events
 * logged in the Robolectric environment and the events the test backend collects. It then turns
 * Sentry on through remote-config defaults and checks that an error logged through CompositeLogger
 * reaches both the backend's log collection and its error reports. The backend state is reset
 * after each test.
 */
package com.linecorp.caldanor

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import analytics2.AnalyticsEvent
import analytics2.CategoryValue
import analytics2.FilterNameParam
import analytics2.StringValue
import analytics2.TargetParam2
import app.startup.SentryInitializer
import com.google.firebase.analytics.FirebaseAnalytics
import logging.CompositeLogger
import logging.LogTag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Screens and events reach the analytics destinations; logged errors reach Sentry and Nelo2. */
@RunWith(RobolectricTestRunner::class)
class ReportingTest {
    private val app get() = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()
    private val state get() = TestCaldaNorApp.backend.state

    @After
    fun resetBackend() = state.reset()

    @Test
    fun trackedScreenAndEventReachFirebaseAndTheCollector() {
        // clearLoggedEvents drops events from earlier tests, so single() below finds exactly one
        // click.
        val firebase = FirebaseAnalytics.getInstance(app).apply { clearLoggedEvents() }
        app.component.analyticsTracker.logEvent(AnalyticsEvent.View(StringValue("home")))
        app.component.analyticsTracker.logEvent(
            AnalyticsEvent.Click(TargetParam2("create"), CategoryValue("sticker"), StringValue("home"), listOf(FilterNameParam("sepia")))
        )

        // single throws if no click, or more than one, was logged.
        val click = firebase.loggedEvents.single { it.name == "click" }.params
        assertEquals("create", click.getString("target"))
        assertEquals("sepia", click.getString("filter_name"))
        assertTrue(firebase.loggedEvents.any { it.name == "view" && it.params.getString("screen_name") == "home" })
        // The collector receives the queued events on its next delivery round.
        waitUntil(40_000) { state.analyticsEvents.any { it.toString().contains("sepia") } }
        val sent = state.analyticsEvents.single { it.toString().contains("sepia") }
        // The collected event carries the screen "home" and the category "sticker" given to the
        // Click.
        assertEquals("home", sent.get("sn").asString)
        assertEquals("sticker", sent.get("ec").asString)
    }

    @Test
    fun loggedErrorReachesSentryAndNelo() {
        // Sentry is switched on by remote config; the app's setting points it at the stand-in.
        app.component.remoteConfig.setDefaultsAsync(mapOf("sentry_enable" to true, "sentry_error_sample_rate" to 1.0))
        // Initializing after the defaults are set makes the initializer read sentry_enable as true
        // and a sample rate of 1.0, so every error is sent.
        SentryInitializer(app.component.remoteConfig).initialize(app)

        CompositeLogger.error(IllegalStateException("boom"), LogTag.APP_DEBUG, "reporting test")

        waitUntil(15_000) { state.logs.any { it.toString().contains("reporting test") } }
        // The two waits run in turn, each for up to 15 s; logs are matched by the log message, and
        // error reports by the exception's message.
        waitUntil(15_000) { state.errorReports.any { it.contains("boom") } }
    }

    /**
     * Same polling as the other tests' helpers, with the limit chosen per call and a 50 ms pause.
     */
    private fun waitUntil(timeoutMillis: Long, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }
}
