package com.linecorp.caldanor.packaging

import android.app.Activity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.activity.AfterSaleSettingDoneActivity
import com.linecorp.caldanor.activity.PackageEndActivity
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.HomePage.waitForText
import com.linecorp.caldanor.home.ShadowReviewManagerFactory
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import app.R as AppR

/**
 * An approved package is released, or its sale in a campaign scheduled and the schedule cancelled;
 * each sale setting opens the after-sale screen, and a Play review is asked for once in 90 days.
 */
@RunWith(RobolectricTestRunner::class)
class SaleSettingTest {
    /**
     * The rule launches no activity; the status screens come from ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Resetting before as well as after the test clears any state left by another test class.
     */
    @Before
    @After
    fun reset() {
        state.reset()
        // ShadowReviewManagerFactory counts review launches; it starts at zero for the check of a
        // single launch.
        ShadowReviewManagerFactory.launched = 0
    }

    private fun string(id: Int) = app.getString(id)

    /** Taps the last control reading [id]: the bottom button, or the dialog's above it. */
    private fun tap(id: Int) {
        // Waits until the text shows, since buttons appear once the package has loaded.
        compose.waitForText(string(id))
        // A dialog's confirm button can share its text with the button underneath, and the last
        // clickable match is the one on top.
        compose.onAllNodes(hasText(string(id)) and hasClickAction()).onLast().performClick()
    }

    /**
     * Opens the status screen of the package with this id, as the profile intent factory builds
     * it.
     */
    private fun open(id: Long) =
        ActivityScenario.launch<PackageEndActivity>(HomePage.navigator.profileIntentFactory.createProfileIntent(id))

    /** Waits for the after-sale screen that [end] opened, shows it with its [title], and comes back from it. */
    private fun ActivityScenario<PackageEndActivity>.throughAfterSale(title: Int): IntentForResult {
        var next: IntentForResult? = null
        // The next-for-result queue is also emptied as it is read, so the first intent found is
        // kept.
        waitUntil { onActivity { next = next ?: shadowOf(it).nextStartedActivityForResult }; next != null }
        assertEquals(AfterSaleSettingDoneActivity::class.java.name, next!!.intent.component?.className)
        // The after-sale screen is launched separately, so its title can be checked.
        ActivityScenario.launch<AfterSaleSettingDoneActivity>(next!!.intent).use { compose.waitForText(string(title)) }
        // Hands RESULT_OK back to the status screen, as if the after-sale screen had finished.
        onActivity { shadowOf(it).receiveResult(next!!.intent, Activity.RESULT_OK, null) }
        return next!!
    }

    @Test
    fun releaseScheduleAndCancelTheSale() {
        HomePage.logIn()
        Packaging.prepareBackend()
        // The campaign's registration window is open while its sale starts later, which is what
        // gives the package linked by campaign_id a schedule button.
        state.campaigns += state.obj(
            """{"id":5,"title":"Spring","description":"","introduction_url":"http://127.0.0.1:18080/campaign/5",
            "starts_on":"2026-01-01T00:00:00Z","ends_on":"2099-01-01T00:00:00Z","starts_registration_on":"2026-01-01T00:00:00Z",
            "ends_registration_on":"2099-01-01T00:00:00Z","starts_sale_on":"2098-01-01T00:00:00Z","ends_sale_on":"2099-01-01T00:00:00Z"}"""
        )
        // has_revenue_share is passed on to the after-sale screen, as the extra checked below
        // shows.
        val released = state.addPackage("""{"status":"approved","has_revenue_share":true,"image_count":8,
            "meta":[{"language":"en","title":"Sleepy cats","description":""}]}""")
        val scheduled = state.addPackage("""{"status":"approved","campaign_id":5,"image_count":8,
            "meta":[{"language":"en","title":"Spring cats","description":""}]}""")

        open(released).use { end ->
            tap(AppR.string.releaseToSaleText)
            tap(AppR.string.confirm_release)
            waitUntil { state.packages[released]!!.get("status").asString == "ready_for_sale" }
            val afterSale = end.throughAfterSale(AppR.string.after_sale_success_title)
            assertTrue(afterSale.intent.getBooleanExtra("packageHasRevenueShare", false))
            compose.waitForText(string(AppR.string.package_status_ready_for_sale))
            // Releasing asks for a Play review once.
            waitUntil { ShadowReviewManagerFactory.launched == 1 }
        }

        open(scheduled).use { end ->
            tap(AppR.string.scheduleToSaleText)
            // Scheduling sets scheduled_for_sale on the stored package.
            waitUntil { state.packages[scheduled]!!.get("scheduled_for_sale").asBoolean }
            // After scheduling, the after-sale screen shows the failure title.
            end.throughAfterSale(AppR.string.after_sale_failure_title)
            tap(AppR.string.cancelScheduledSaleText)
            // Cancelling clears the flag again, and the schedule button returns.
            waitUntil { !state.packages[scheduled]!!.get("scheduled_for_sale").asBoolean }
            compose.waitForText(string(AppR.string.scheduleToSaleText))
            // Cancelling opens no after-sale screen, and the review was asked for less than 90 days ago.
            end.onActivity { assertNull(shadowOf(it).nextStartedActivityForResult) }
            // The review count stays at one, because the release already asked within 90 days.
            assertEquals(1, ShadowReviewManagerFactory.launched)
        }
    }
}
