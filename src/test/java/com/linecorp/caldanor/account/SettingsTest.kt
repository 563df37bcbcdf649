/*
 * Checks the settings screen's navigation: each menu item opens its screen and back returns to
 * settings, an opened screen slides in horizontally, and the guide and Q&A items start outside
 * activities. Account.openSettings supplies the scenario, the Account helpers tap and wait, and
 * startedActivities reports the intents that were started. The compose rule launches no activity
 * of its own and queues coroutines on a StandardTestDispatcher. Backend state is reset after each
 * test.
 */
package com.linecorp.caldanor.account

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.account.Account.pressBack
import com.linecorp.caldanor.account.Account.tap
import com.linecorp.caldanor.account.Account.text
import com.linecorp.caldanor.activity.CustomLanBoardActivity
import jp.quatenex.common.android.notice.board.NoticeBoardActivity
import com.linecorp.caldanor.account.Account.waitForText
import com.linecorp.caldanor.account.Account.runUntil
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.sticker.R.string as S

/** The settings screen: each item opens its screen, and the guide items their pages. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @After
    fun resetBackend() = Account.state.reset()

    @Test
    fun eachItemOpensItsScreen() {
        Account.registerSeller()
        // Each pair is a menu item and a text that only its screen shows. After back, the logout
        // item is awaited so the next tap starts from settings again.
        Account.openSettings(compose).use { settings ->
            for ((item, screenText) in listOf(
                S.InfoMenu to text(S.userinfo_general_title),
                S.CmnAuthorName to text(S.editAuthorNameTitle),
                S.CmnObdeNexManage to text(S.obdeNexDownloadManagementTitle),
                S.CmnFontManage to text(S.font_download_management_title),
                S.CopyRight to text(S.android_qusetion_aboutapp_settings_title),
            )) {
                compose.tap(text(item))
                compose.waitForText(screenText)
                settings.pressBack()
                compose.waitForText(text(S.CmnLogout))
            }
        }
    }

    /** An opened screen slides in sideways, moving toward the start edge, at its settled height; the settings leave the same way. */
    @Test
    fun anOpenedScreenSlidesInSideways() {
        Account.openSettings(compose).use {
            fun item() = compose.onNodeWithText(text(S.CmnFontManage)).fetchSemanticsNode().boundsInRoot
            val item = item()
            // With auto-advance off the animation stays frozen at 50 ms. By then the settings item
            // has moved left at the same top, and the new screen's title is caught part-way in.
            compose.mainClock.autoAdvance = false
            compose.onNodeWithText(text(S.CmnFontManage)).performClick()
            compose.mainClock.advanceTimeBy(50)
            assertTrue(item().left < item.left)
            assertEquals(item.top, item().top)
            fun bounds() = compose.onNodeWithText(text(S.font_download_management_title)).fetchSemanticsNode().boundsInRoot
            val moving = bounds()
            compose.mainClock.autoAdvance = true
            compose.waitForIdle()
            // Once the clock runs and settles, the title sits further left than it was at 50 ms,
            // at the same top, so it travelled toward the start edge with no vertical shift.
            assertTrue(moving.left > bounds().left)
            assertEquals(bounds().top, moving.top)
        }
    }

    @Test
    fun guidesAndQAndAOpenTheirPages() {
        Account.openSettings(compose).use {
            Account.startedActivities()
            val started = listOf(S.HelpTitle, S.CmnSendGuide, S.CmnStickerReviewGuide, S.MENUBAR_QA).map { item ->
                compose.tap(text(item))
                var started: Intent? = null
                // Polls until a started intent exists and keeps the last one; each item is tapped
                // and collected in turn, so the list follows the order of the items.
                compose.runUntil { Account.startedActivities().lastOrNull()?.also { started = it } != null }
                started!!
            }
            // The guides open in the outside browser; the Q&A page on the notice board's help category.
            assertEquals(listOf(text(S.createGuidelineUrl), text(S.sellingGuidelineUrl), text(S.reviewGuidelineUrl)),
                started.take(3).map { assertEquals(Intent.ACTION_VIEW, it.action); it.dataString })
            assertEquals(CustomLanBoardActivity::class.java.name, started[3].component!!.className)
            assertEquals("help", started[3].getStringExtra(NoticeBoardActivity.EXTRA_CATEGORY))
        }
    }
}
