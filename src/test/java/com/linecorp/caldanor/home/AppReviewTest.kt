/*
 * Checks when the submitted tab asks for an in-app review through the shadowed review manager,
 * whose launch count the tests read. A logged-in seller with one package ready for sale is set up
 * in the fake backend. Only an auto-released package starts the review flow, and the time it was
 * shown is stored in app preferences, which blocks a second request while that time is recent. A
 * local waitUntil and idle drive both the compose tree and the main looper, so the review flow's
 * posted work runs.
 */
package com.linecorp.caldanor.home

import android.Manifest
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.MainPageActivity
import com.linecorp.linesdk.auth.LineLoginApi
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The submitted tab asks for a Play in-app review (Play's fake manager here) when a package is
 * auto-released and ready for sale, at most once in 90 days (ShadowReviewManagerFactory).
 */
@RunWith(RobolectricTestRunner::class)
class AppReviewTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so the application is looked up on each use.
     */
    private val app get() = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()
    private val state get() = TestCaldaNorApp.backend.state

    /**
     * The launch counter is static on the shadow, so it is set back to 0 along with the backend.
     */
    @After
    fun reset() {
        state.reset()
        launched = 0
    }

    /**
     * Advances the paused main looper by that many milliseconds of simulated time, running
     * whatever falls due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Gives the condition at most 10 seconds of wall time. Each round lets compose settle, moves
     * the looper 50 ms and sleeps 20 ms, and the final assert fails the test if the condition
     * still does not hold.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            compose.waitForIdle()
            idle(50)
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun showSubmittedTab(): ActivityScenario<MainPageActivity> {
        // Auto-scroll is turned off for both the tutorial and the banner.
        val intent = app.component.routeNavigator.tabIntentFactory
            .newIntentRedirectToMyPageTab(tutorialAutoScroll = false, bannerAutoScroll = false)
        return ActivityScenario.launch<MainPageActivity>(intent).also {
            // The package title "Pack" appearing shows the backend's list has loaded. The 500 ms
            // idle that follows gives the review check time to run.
            waitUntil { compose.onAllNodes(hasText("Pack")).fetchSemanticsNodes().isNotEmpty() }
            idle(500)
        }
    }

    /**
     * Login goes through LINE Login's intent and result, which the test environment answers. The
     * tutorials are switched off so nothing covers the tab, and the package's is_auto_release is
     * the only setting that differs between the tests.
     */
    private fun sellerWithPackage(autoRelease: Boolean) {
        runBlocking {
            val channel = app.getString(res.R.string.line_channel_id)
            assertTrue(app.component.accountManager.creatorsMarketLogin(
                LineLoginApi.getLoginResultFromIntent(LineLoginApi.getLoginIntent(app, channel))))
        }
        val prefs = app.component.appPreferences
        prefs.isAgreedToTerms = true
        prefs.shouldShowTopTutorial = false
        prefs.shouldShowRevenueChangeTopTutorial = false
        prefs.shouldShowMainPageV2Tutorial = false
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        state.friendship = "FRIEND"
        state.seller = state.obj("{}")
        state.authorNames += state.obj("""{"language":"en","name":"Kit"}""")
        state.addPackage("""{"status":"ready_for_sale","is_auto_release":$autoRelease,""" +
            """"meta":[{"language":"en","title":"Pack","description":""}]}""")
    }

    @Test
    fun readyAutoReleasedPackageAsksForAReviewOnceIn90Days() {
        sellerWithPackage(autoRelease = true)

        showSubmittedTab().use {
            // Exactly one launch, and the timestamp is written only after that.
            waitUntil { launched == 1 }
            waitUntil { app.component.appPreferences.reviewDialogLastShownTimestamp > 0 }
        }
        val shownAt = app.component.appPreferences.reviewDialogLastShownTimestamp
        // The stored time is wall-clock milliseconds and must be from this run, under a minute
        // ago.
        assertTrue(System.currentTimeMillis() - shownAt < 60_000)

        // The next start, within 90 days, asks for none.
        showSubmittedTab().use { repeat(10) { compose.waitForIdle(); idle(100) } }
        assertEquals(1, launched)
        assertEquals(shownAt, app.component.appPreferences.reviewDialogLastShownTimestamp)
    }

    @Test
    fun packageNotAutoReleasedAsksForNoReview() {
        sellerWithPackage(autoRelease = false)

        showSubmittedTab().use { repeat(10) { compose.waitForIdle(); idle(100) } }
        // No launch, and the preference keeps its default of 0.
        assertEquals(0, launched)
        assertEquals(0L, app.component.appPreferences.reviewDialogLastShownTimestamp)
    }

    /**
     * Reads and writes the shadow's static counter, so reset can clear it.
     */
    private var launched
        get() = ShadowReviewManagerFactory.launched
        set(value) { ShadowReviewManagerFactory.launched = value }
}
