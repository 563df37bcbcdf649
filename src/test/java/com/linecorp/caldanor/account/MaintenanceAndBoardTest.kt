/*
 * Feeds notices into LineNotice and drives the app's lanGateway. checkForceUpdate must start
 * CustomMaintenanceDialogActivity for a maintenance notice, even when a banner notice comes first.
 * openPage must start CustomLanBoardActivity for the requested board type. Board tests reach the
 * board fragment and its web view through board, which runs a block inside onActivity and returns
 * its value. They then drive the fragment's web view client with hand-made requests. After each
 * test, the backend stub and the notice list are cleared so no notice carries over.
 */
package com.linecorp.caldanor.account

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonParser
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.CustomLanBoardActivity
import com.linecorp.caldanor.activity.CustomMaintenanceDialogActivity
import com.linecorp.caldanor.home.HomePage
import app.imageutil.LanGateway
import caldanor.fragment.CustomLanBoardFragment
import java.security.Permission
import jp.quatenex.common.android.notice.LineNotice
import jp.quatenex.common.android.notice.LineNoticeConfig
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.model.NotificationType
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The maintenance dialog that the app's check opens, and the notice board. */
@RunWith(RobolectricTestRunner::class)
class MaintenanceAndBoardTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = HomePage.app
    private val gateway get() = app.component.lanGateway

    @After
    fun reset() {
        TestCaldaNorApp.backend.state.reset()
        LineNotice.setNotices(emptyList())
    }

    @Test
    fun maintenanceDialogOpensItsLinkAndQuitsTheApp() {
        // A maintenance notice whose link the dialog's open-link button must launch and whose body
        // the dialog must show.
        LineNotice.setNotices(listOf(NotificationData(7L, NotificationType.maintenance, 0L, Long.MAX_VALUE, "https://example.test/maintenance").apply {
            title = "Under maintenance"
            body = "Back at noon"
        }))
        // initialize runs before the check, in this order, and both finish before the started
        // intent is read.
        runBlocking { gateway.initialize(); gateway.checkForceUpdate() }
        // The gateway starts the dialog from the app context, so its intent is read from the app's
        // shadow, not from an activity.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CustomMaintenanceDialogActivity::class.java.name, started.component?.className)

        ActivityScenario.launch<CustomMaintenanceDialogActivity>(started).use { dialog ->
            compose.onNodeWithText("Back at noon").assertExists()
            compose.onNodeWithText(app.getString(resources.R.string.openMaintenanceLinkLabel)).performClick()
            dialog.onActivity { assertEquals("https://example.test/maintenance", shadowOf(it).nextStartedActivity.dataString) }

            // Quitting ends the process; here the exit is refused, and the app's activities are finished.
            val exits = mutableListOf<Int>()
            val previous = System.getSecurityManager()
            // checkPermission is left empty so every other permission check passes, including the
            // one made when the previous manager is restored. checkExit records the status and
            // throws, so the quit attempt returns control to the test instead of ending the JVM.
            System.setSecurityManager(object : SecurityManager() {
                override fun checkPermission(perm: Permission?) {}
                override fun checkExit(status: Int) {
                    exits += status
                    throw SecurityException("exit refused in tests")
                }
            })
            try {
                compose.onNodeWithText(app.getString(resources.R.string.closeLabel)).performClick()
            } finally {
                // Restoring in finally keeps later tests from running under the refusing manager,
                // even if the click throws.
                System.setSecurityManager(previous)
            }
            // Exactly one exit attempt is expected, with status 0.
            assertEquals(listOf(0), exits)
            // The activity must be finishing even though the exit itself was refused.
            dialog.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test
    fun aBannerImageThatNeverArrivesDoesNotHoldUpTheCheck() {
        // The banner notice is listed before the maintenance notice, so the check has to get past
        // the banner to reach the dialog.
        LineNotice.setNotices(listOf(
            NotificationData(8L, NotificationType.banner, 0L, Long.MAX_VALUE, "https://example.test/banner"),
            NotificationData(7L, NotificationType.maintenance, 0L, Long.MAX_VALUE, "https://example.test/maintenance"),
        ))
        // runTest runs the check under a test dispatcher; the dialog intent must be started by the
        // time it returns.
        runTest { gateway.checkForceUpdate() }
        assertEquals(CustomMaintenanceDialogActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    private fun openBoard(type: LanGateway.LanPageType): ActivityScenario<CustomLanBoardActivity> {
        // openPage receives the app context, so the board intent is taken from the app's shadow
        // just as with the maintenance dialog.
        runBlocking { gateway.initialize(); gateway.openPage(app, type) }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CustomLanBoardActivity::class.java.name, started.component?.className)
        return ActivityScenario.launch<CustomLanBoardActivity>(started).also { HomePage.idle() }
    }

    /**
     * Minimal request for shouldOverrideUrlLoading: a main-frame GET with a gesture and no
     * redirect. Only the URL differs between calls.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun <T> ActivityScenario<CustomLanBoardActivity>.board(block: (CustomLanBoardFragment, WebView) -> T): T {
        var result: T? = null
        onActivity { activity ->
            val fragment = activity.supportFragmentManager.fragments.single() as CustomLanBoardFragment
            // onActivity runs the block before it returns, so result is set by the time it is cast
            // below. The cast to T also covers blocks that return Unit.
            result = block(fragment, findWebView(fragment.requireView()))
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Depth-first search. runCatching turns the ClassCastException from a non-group leaf and the
     * NoSuchElementException from an empty branch into null, so the search moves on. The call
     * throws only when no WebView exists anywhere under view.
     */
    private fun findWebView(view: android.view.View): WebView =
        if (view is WebView) view else (0 until (view as android.view.ViewGroup).childCount)
            .firstNotNullOf { i -> runCatching { findWebView(view.getChildAt(i)) }.getOrNull() }

    @Test
    fun noticeBoardShowsItsCategoryAndOpensOneNotice() {
        openBoard(LanGateway.LanPageType.NOTICE).use { board ->
            val base = LineNoticeConfig.getLanguage().let { "http://127.0.0.1:18080/board/notice/$it" }
            board.board { _, webView -> assertEquals(base, shadowOf(webView).lastLoadedUrl) }
            compose.onNodeWithText(app.getString(jp.quatenex.common.android.notice.R.string.lansdk_board_title_notices)).assertExists()

            // A notice of the board opens in the board; a link elsewhere goes to the browser.
            board.board { fragment, webView ->
                val client = fragment.createWebViewClient()
                // A document under the board's own base URL stays in the board's web view.
                assertFalse(client.shouldOverrideUrlLoading(webView, request("$base/document/42")))
                assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.test/elsewhere")))
            }
            // The outside link from the second override must have started an ACTION_VIEW intent.
            board.onActivity { assertEquals(Intent.ACTION_VIEW, shadowOf(it).nextStartedActivity.action) }
        }
    }

    @Test
    fun helpBoardSearchesTheHelp() {
        // The stub answers the help search for this package with one hit, whose title is what the
        // board must render.
        TestCaldaNorApp.backend.state.lanResponses["v1/${app.packageName}/android/help/search"] = JsonParser.parseString(
            """{"result":{"searchResults":[{"contentId":5,"title":"How to make frames","url":"https://example.test/help/5"}],"totalHitCount":1,"responsedCount":1}}"""
        )
        openBoard(LanGateway.LanPageType.Q_AND_A).use { board ->
            board.board { fragment, webView ->
                fragment.createWebViewClient().shouldOverrideUrlLoading(webView, request("http://127.0.0.1:18080/help/search?keyword=frames"))
            }
            HomePage.waitUntil { board.board { _, webView -> shadowOf(webView).lastLoadDataWithBaseURL?.data?.contains("How to make frames") == true } }
        }
    }
}
