/*
 * Checks the two header icons of the main page: each tap must start the right screen, read from
 * the activity's shadow as the next started intent.
 */
package com.linecorp.caldanor.home

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.CustomLanBoardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home header: the notice icon opens the notice board, the settings icon the settings screen. */
@RunWith(RobolectricTestRunner::class)
class HomeHeaderTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun resetBackend() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun noticeIconOpensTheNoticeBoard() {
        launchHome().use { page ->
            compose.onNodeWithTag("NotificationIcon").performClick()
            // Lets the click's work finish before the started intent is read.
            compose.waitForIdle()
            // nextStartedActivity takes the intent off the shadow's queue. The !! fails the test
            // when nothing was started.
            val started = page.nextStartedActivity()!!
            assertEquals(CustomLanBoardActivity::class.java.name, started.component?.className)
            assertEquals("notice", started.getStringExtra("category"))
        }
    }

    @Test
    fun settingsIconOpensTheSettingsScreen() {
        launchHome().use { page ->
            compose.onNodeWithTag("SettingsIcon").performClick()
            // Only the components are compared, so extras on either intent don't matter.
            assertEquals(app.component.routeNavigator.settingsIntentFactory.createSettingsIntent().component,
                page.nextStartedActivity()!!.component)
        }
    }
}
