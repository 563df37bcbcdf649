/*
 * Checks that the main page, started logged in with its first-run popups marked as seen, shows the
 * Create tab's one-by-one section, then the My stickers tab with its drafts and submitted
 * sub-tabs, and then the Create tab again. The @Before preferences let the page open straight on
 * its tab. launchHome logs in and starts the activity. The compose rule is created empty, so it
 * finds the content of whichever activity that scenario started. A screenshot is written midway,
 * while the Create tab is still showing.
 */
package com.linecorp.caldanor.home

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.TestCaldaNorApp
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.R

/** Browse the home screen: the Create tab and the My stickers tab show their sections. */
@RunWith(RobolectricTestRunner::class)
class HomeBrowseTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** A user who has seen the home popups, so the screenshot shows the tab. */
    @Before
    fun noPopups() {
        // These run before launchHome, so the page reads them when it starts. The official-account
        // dialog's last-shown time is set to now, as if it had just been shown.
        with(app.component.appPreferences) {
            shouldShowTopTutorial = false
            shouldShowRevenueChangeTopTutorial = false
            shouldShowMainPageV2Tutorial = false
            oaDialogLastShownTimestamp = System.currentTimeMillis()
        }
    }

    /**
     * Clears the backend state shared by the tests of the run, so the next test starts from
     * nothing.
     */
    @After
    fun resetBackend() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun createAndMyStickersTabsShowTheirSections() {
        // use closes the scenario, and with it the activity, even when an assertion fails.
        launchHome().use {
            compose.onNodeWithTag("MainTab_CREATE").assertIsDisplayed()
            compose.onNodeWithText(app.getString(R.string.create_one_by_one_title)).assertIsDisplayed()
            compose.onNodeWithText(app.getString(R.string.create_one_by_one_first_action)).assertIsDisplayed()
            compose.onNodeWithText(app.getString(R.string.create_one_by_one_second_action)).assertIsDisplayed()
            // The lead's look at the home screen.
            val dir = File(System.getProperty("screenshots.dir", "target/screenshots")).apply { mkdirs() }
            // The directory comes from the screenshots.dir system property, or target/screenshots
            // when it is unset. PNG is lossless, so the quality of 100 changes nothing.
            File(dir, "home.png").outputStream().use {
                compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
            }

            compose.onNodeWithTag("MainTab_MY_STICKERS").performClick()
            compose.onNodeWithTag("MyStickersTab_DRAFTS").assertIsDisplayed()
            compose.onNodeWithTag("MyStickersTab_SUBMITTED").assertIsDisplayed()
            // The drafts sub-tab is the one open first, and it shows its empty-state title.
            compose.onNodeWithText(app.getString(R.string.my_stickers_empty_draft_title)).assertIsDisplayed()
            compose.onNodeWithTag("MyStickersTab_SUBMITTED").performClick()
            compose.onNodeWithTag("MyStickersTab_SUBMITTED").assertIsSelected()

            // Switching back must bring the Create section up again.
            compose.onNodeWithTag("MainTab_CREATE").performClick()
            compose.onNodeWithText(app.getString(R.string.create_one_by_one_title)).assertIsDisplayed()
        }
    }
}
