package com.linecorp.caldanor.home

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.TestCaldaNorApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
            compose.waitForIdle()
            val started = page.nextStartedActivity()!!
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertTrue(started.dataString!!.contains("board/notice/"))
        }
    }

    @Test
    fun settingsIconOpensTheSettingsScreen() {
        launchHome().use { page ->
            compose.onNodeWithTag("SettingsIcon").performClick()
            assertEquals(app.component.routeNavigator.simpleIntentFactory.createSimpleIntent().component,
                page.nextStartedActivity()!!.component)
        }
    }
}
