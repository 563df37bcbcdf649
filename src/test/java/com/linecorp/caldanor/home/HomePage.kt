package com.linecorp.caldanor.home

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.MainPageActivity
import com.linecorp.linesdk.auth.LineLoginApi
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** How the home tests open the main page: logged in, with the first-run popups already seen. */
object HomePage {
    val app get() = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()
    val state get() = TestCaldaNorApp.backend.state
    val navigator get() = app.component.routeNavigator

    fun logIn() = runBlocking {
        val channel = app.getString(res.R.string.line_channel_id)
        assertTrue(app.component.accountManager.creatorsMarketLogin(
            LineLoginApi.getLoginResultFromIntent(LineLoginApi.getLoginIntent(app, channel))))
        app.component.appPreferences.isAgreedToTerms = true
    }

    /** Tutorials, the notification permission and the official-account dialog stay away. */
    fun quietPopups() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.component.appPreferences.shouldShowTopTutorial = false
        app.component.appPreferences.shouldShowRevenueChangeTopTutorial = false
        app.component.appPreferences.shouldShowMainPageV2Tutorial = false
        state.friendship = "FRIEND"
    }

    fun launch(intent: Intent): ActivityScenario<MainPageActivity> =
        ActivityScenario.launch<MainPageActivity>(intent).also { idle(400) }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper (the backend answers on other threads) until [condition] holds. */
    fun waitUntil(condition: () -> Boolean) {
        // Counted in real sleeps (at least 30 s): the test clock races, the log sender's SystemClock.sleep moves it on.
        repeat(1_500) {
            if (condition()) return
            idle(50)
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    fun ComposeTestRule.waitForText(text: String) =
        HomePage.waitUntil { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun <T> ActivityScenario<MainPageActivity>.get(block: (MainPageActivity) -> T): T {
        var result: T? = null
        onActivity { result = block(it) }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }
}
