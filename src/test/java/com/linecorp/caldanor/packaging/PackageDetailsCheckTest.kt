package com.linecorp.caldanor.packaging

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import caldanor.fragment.PackagePreviewFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.model.HasRevenueShare
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.R as AppR

/**
 * The details screen's next button checks the package first: details that are missing hold it
 * back; with revenue share, a confirmation comes before the preview.
 */
@RunWith(RobolectricTestRunner::class)
class PackageDetailsCheckTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = state.reset()

    private fun string(id: Int) = app.getString(id)

    @Test
    fun nextChecksTheDetailsThenConfirmsRevenueShare() {
        FirebaseAnalytics.getInstance(app).clearLoggedEvents()
        PackagingScreen.openDetails(compose).use { screen ->
            val previewShown = {
                var shown = false
                screen.scenario.onActivity { a -> shown = a.supportFragmentManager.fragments.any { it is PackagePreviewFragment } }
                shown
            }

            // No description and no answer on AI: each row says so, and the preview stays closed.
            screen.tap(string(AppR.string.package_detail_next))
            screen.waitForText(string(AppR.string.requiredFieldViolation))
            screen.waitForText(string(AppR.string.validation_error_default))
            compose.waitForIdle()
            assertTrue(!previewShown())

            screen.describe("Cats that sleep all day")
            screen.choose(string(AppR.string.package_detail_revenue_share_label), HasRevenueShare(true).toDisplayableItem(app).displayName)

            screen.tap(string(AppR.string.package_detail_next))
            screen.waitForText(string(AppR.string.revenue_share_confirm_title))
            assertTrue(!previewShown())
            screen.tap(string(AppR.string.ok))
            screen.waitForText(string(AppR.string.package_preview_title))
            assertTrue(previewShown())
            // The preview counts as viewed once, not once per lifecycle event.
            compose.waitForIdle()
            assertEquals(1, FirebaseAnalytics.getInstance(app).loggedEvents.count { it.name == "view" && it.params.getString("screen_name") == "package_preview" })
        }
    }
}
