/*
 * Takes one logged-in user through the main page's startup popups. It checks that each one appears
 * only after the one before it is closed. It then starts the page a second time and checks that
 * nothing comes back. The preconditions make every popup due: the notification permission is
 * denied, friendship is BLOCKED and one notice is queued. The local launch, idle and waitUntil
 * helpers step Robolectric's main looper while the backend answers on other threads; hasText and
 * hasDialog read the compose tree without failing.
 */
package com.linecorp.caldanor.home

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.MainPageActivity
import com.linecorp.linesdk.auth.LineLoginApi
import java.time.Duration
import jp.quatenex.common.android.notice.LineNotice
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.model.NotificationType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The home popups come one at a time in the view model's order (notification permission, top
 * tutorial, official-account dialog, notice popup), each once: a second start shows none again.
 */
@RunWith(RobolectricTestRunner::class)
class HomePopupsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Getters, so each access reads the current application and state.
     */
    private val app get() = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()
    private val state get() = TestCaldaNorApp.backend.state
    private val oaTitle get() = app.getString(designsystem.R.string.oa_dialog_title)

    /**
     * Also empties LineNotice's notice list, so the queued notice doesn't reach later tests.
     */
    @After
    fun reset() {
        state.reset()
        LineNotice.setNotices(emptyList())
    }

    /**
     * Both auto-scroll flags are off. The 400 ms idle runs the page's first scheduled work.
     */
    private fun launch(): ActivityScenario<MainPageActivity> {
        val intent = app.component.routeNavigator.tabIntentFactory
            .newIntent(tutorialAutoScroll = false, bannerAutoScroll = false)
        return ActivityScenario.launch<MainPageActivity>(intent).also { idle(400) }
    }

    /**
     * idleFor moves the paused main looper's clock on by millis and runs what falls due. With 0 it
     * runs only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Polls for up to 10 s of wall time. Each round lets compose settle, advances the looper 50 ms
     * and sleeps 20 ms so other threads can answer. The final assertTrue fails the test if the
     * condition still doesn't hold.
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

    /**
     * The matcher is fully qualified because this function's own name would otherwise be called.
     */
    private fun hasText(text: String) = compose.onAllNodes(
        androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun hasDialog() = compose.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty()

    /**
     * onActivity runs its block on the main thread before it returns, so activity is set by then.
     */
    private fun ActivityScenario<MainPageActivity>.activity(): MainPageActivity {
        var activity: MainPageActivity? = null
        onActivity { activity = it }
        return activity!!
    }

    @Test
    fun popupsComeInTheirOrderAndOnlyOnce() {
        runBlocking {
            val channel = app.getString(res.R.string.line_channel_id)
            assertTrue(app.component.accountManager.creatorsMarketLogin(
                LineLoginApi.getLoginResultFromIntent(LineLoginApi.getLoginIntent(app, channel))))
        }
        app.component.appPreferences.isAgreedToTerms = true
        // Grants made by earlier tests of the run are still held.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        state.friendship = "BLOCKED"
        val notice = NotificationData(9001L, NotificationType.page, 0L, Long.MAX_VALUE)
        LineNotice.setNotices(listOf(notice))
        // shownPopups may already hold entries, so later checks count from this size.
        val popupsBefore = LineNotice.shownPopups.size

        val first = launch()
        // 1. The notification permission is asked first, with nothing else on screen.
        waitUntil { shadowOf(first.activity()).lastRequestedPermission != null }
        val request = shadowOf(first.activity()).lastRequestedPermission
        // Only the notification permission may be asked for in this request.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        assertTrue(!hasDialog() && !hasText(oaTitle))
        // The grant is made in the shadow app, and the answer is delivered by hand with the
        // request's own code.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        first.onActivity {
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED))
        }

        // 2. The top tutorial pages, closed by their close icon.
        waitUntil { hasDialog() }
        assertTrue(!hasText(oaTitle))
        // The first clickable node inside the dialog is taken as the tutorial's close icon.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()

        // The main page tutorial (it points at the deco-frame package section), closed.
        val tutorialClose = app.getString(designsystem.R.string.main_page_tutorial_close)
        waitUntil { hasText(tutorialClose) }
        assertTrue(!hasText(oaTitle))
        compose.onNodeWithText(tutorialClose).performClick()

        // 3. The official-account dialog, from the backend's friendship answer; adding the friend
        // is sent to the backend.
        waitUntil { hasText(oaTitle) }
        // No notice popup yet, so the official-account dialog came before it.
        assertEquals(popupsBefore, LineNotice.shownPopups.size)
        compose.onNodeWithText(app.getString(designsystem.R.string.oa_dialog_confirm)).performClick()
        waitUntil { state.requests("POST", "api/v1/my/official_account_friendship").isNotEmpty() }

        // 4. The notice popup.
        waitUntil { LineNotice.shownPopups.size == popupsBefore + 1 }
        // The popup shown last must be the queued notice, id 9001.
        assertEquals(notice.id, LineNotice.shownPopups.last().id)
        assertTrue(!hasDialog())
        first.close()

        // A second start shows none of them again.
        val friendshipLookups = state.requests("GET", "api/v1/my/official_account_friendship").size
        val second = launch()
        // Ten rounds of settling plus 100 ms of looper time give the second page about a second to
        // show anything due.
        repeat(10) { compose.waitForIdle(); idle(100) }
        // A fresh activity's shadow records a request only if the page asked again.
        assertNull(shadowOf(second.activity()).lastRequestedPermission)
        assertTrue(!hasDialog() && !hasText(oaTitle))
        assertEquals(popupsBefore + 1, LineNotice.shownPopups.size)
        // An unchanged count means the second start did not even look up the friendship.
        assertEquals(friendshipLookups, state.requests("GET", "api/v1/my/official_account_friendship").size)
        second.close()
    }
}
