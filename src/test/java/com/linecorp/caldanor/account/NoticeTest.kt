/*
 * Drives the notice SDK's popups through the app's gateway and checks what each button or close
 * action leaves behind: the activity started, the read flag in NotificationUtil, the listener
 * callback, and whether the notice screen finishes. Each test calls showPopups, which loads the
 * given notices into LineNotice, initializes the gateway and asks it for a normal popup covering
 * every notice's type. It then launches the CustomNotificationActivity intent that the gateway
 * started, and the test works on the latest AlertDialog or the page view. The notice list, the
 * listener and the backend state are statics shared across tests, so reset clears all three after
 * each test. The last test instead checks the seller locale derived from the default time zone.
 */
package com.linecorp.caldanor.account

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.CustomNotificationActivity
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.model.viewmodel.MyInformationViewModel
import jp.quatenex.common.android.notice.LineNotice
import jp.quatenex.common.android.notice.LineNoticeConfig
import jp.quatenex.common.android.notice.LineNoticeListener
import jp.quatenex.common.android.notice.R
import jp.quatenex.common.android.notice.model.NoticeOption
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.model.NotificationPageCoverRatio
import jp.quatenex.common.android.notice.notification.model.NotificationType
import jp.quatenex.common.android.notice.notification.util.NotificationUtil
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Notice popups as the home page asks the notice SDK to show them, on the app's notice screen. */
@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    /**
     * A getter with no backing field, so every use reads whatever application HomePage holds at
     * that moment.
     */
    private val app get() = HomePage.app

    /**
     * Clears the static state the tests change: the fake backend, the SDK's notice list, and the
     * listener that the maintenance test installs. Without this, a later test could see earlier
     * notices or a stale listener.
     */
    @After
    fun reset() {
        TestCaldaNorApp.backend.state.reset()
        LineNotice.setNotices(emptyList())
        LineNoticeConfig.listener = null
    }

    private fun notice(id: Long, type: NotificationType, format: Int = 1) =
        NotificationData(id, type, 0L, Long.MAX_VALUE, "https://example.test/news/$id").apply {
            title = "Title $id"
            body = "Body $id"
            this.format = format
            marketAppLink = "market://details?id=${app.packageName}"
        }

    /** The app sets the SDK up, loads the notices and shows them as the home page does. */
    private fun showPopups(vararg notices: NotificationData): ActivityScenario<CustomNotificationActivity> {
        // The order is: set the notices, initialize the gateway, then show. The option gets each
        // notice's type added, so a call with an update notice and a system notice asks for both
        // types.
        LineNotice.setNotices(notices.toList())
        val gateway = app.component.lanGateway
        runBlocking { gateway.initialize() }
        gateway.showNormalPopup(NoticeOption().apply { notices.forEach { addShowingType(it.type) } })
        // The gateway's request surfaces as a started intent, which is taken from the shadow
        // application and checked to target CustomNotificationActivity. It is then launched by
        // hand, because Robolectric records started activities without running them.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CustomNotificationActivity::class.java.name, started.component?.className)
        // The scenario is returned only after an idle, so the first dialog or page can be in place
        // when the caller looks; callers close it with use.
        return ActivityScenario.launch<CustomNotificationActivity>(started).also { HomePage.idle() }
    }

    /**
     * Always the most recently shown AlertDialog, so after one button click the next call returns
     * the following notice's dialog, as the first test relies on.
     */
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /**
     * Returns the next intent started by the notice activity itself, which is where the store or
     * maintenance URL appears; it is null if nothing was started. onActivity runs its block on the
     * main thread, so the value is carried out through a local var.
     */
    private fun ActivityScenario<CustomNotificationActivity>.nextStarted(): Intent? {
        var next: Intent? = null
        onActivity { next = shadowOf(it).nextStartedActivity }
        return next
    }

    @Test
    fun updatePopupOpensTheStoreAndDoNotShowAgainIsKept() {
        // Two notices are queued, an update with format 2 and a system notice with format 3, and
        // their dialogs appear in that order, one after the other.
        showPopups(notice(1, NotificationType.update, format = 2), notice(2, NotificationType.system, format = 3)).use { screen ->
            assertEquals("Body 1", shadowOf(dialog()).message)
            // Positive on the update dialog must start the market link built in notice() and mark
            // notice 1 read.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            HomePage.idle()
            assertEquals("market://details?id=${app.packageName}", screen.nextStarted()!!.dataString)
            assertTrue(NotificationUtil.isRead(1))

            // The next notice follows: "don't show again" marks it read even though it repeats.
            assertEquals("Body 2", shadowOf(dialog()).message)
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            HomePage.idle()
            assertTrue(NotificationUtil.isRead(2))
            // Once the last notice is answered, the notice activity is finishing.
            screen.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test
    fun maintenancePopupEndsTheAppsTask() {
        var movedToBack = false
        // The listener is static on LineNoticeConfig, which is why reset nulls it. Only
        // onMoveTaskToBack matters here; it flips a flag that the test reads after the click.
        LineNoticeConfig.listener = object : LineNoticeListener {
            override fun onMoveTaskToBack() {
                movedToBack = true
            }

            override fun onFinishShowNotifications() {}
        }
        // The maintenance notice's positive button must open its own URL (news/3 from notice())
        // and call the listener's onMoveTaskToBack; both are checked below.
        showPopups(notice(3, NotificationType.maintenance, format = 2)).use { screen ->
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            HomePage.idle()
            assertEquals("https://example.test/news/3", screen.nextStarted()!!.dataString)
            assertTrue(movedToBack)
        }
    }

    @Test
    fun eventPageShowsItsPageAndClosesAsRead() {
        // A page notice shows the full-cover page view instead of a dialog, and its WebView must
        // have loaded contentUrl.
        val page = notice(4, NotificationType.page).apply {
            contentUrl = "https://example.test/event/4"
            pageCoverRatio = NotificationPageCoverRatio.FULL
        }
        showPopups(page).use { screen ->
            screen.onActivity { activity ->
                val view = activity.findViewById<View>(R.id.event_page_full_view)!!
                assertEquals(View.VISIBLE, view.visibility)
                assertEquals("https://example.test/event/4", shadowOf(view.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
                // The click runs inside onActivity, on the main thread; the read flag and
                // finishing are checked only after idling outside it.
                view.findViewById<View>(R.id.close_button)!!.performClick()
            }
            HomePage.idle()
            assertTrue(NotificationUtil.isRead(4))
            screen.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test
    fun aPageWithAnUnreadableCloseIconColourIsStillShown() {
        val page = notice(6, NotificationType.page).apply {
            contentUrl = "https://example.test/event/6"
            pageCoverRatio = NotificationPageCoverRatio.FULL
            // A colour string that cannot be parsed; besides the visibility check, the test only
            // needs the close click and the idle to run without throwing.
            closeIconColor = "not a colour"
        }
        showPopups(page).use { screen ->
            screen.onActivity { activity ->
                val view = activity.findViewById<View>(R.id.event_page_full_view)!!
                assertEquals(View.VISIBLE, view.visibility)
                view.findViewById<View>(R.id.close_button)!!.performClick()
            }
            HomePage.idle()
        }
    }

    @Test
    fun aRepeatedNoticeClosedWithLaterStaysUnread() {
        // A repeating notice answered with the positive button (the "later" of the test name)
        // stays unread, unlike the negative button on the repeating notice in the first test.
        showPopups(notice(5, NotificationType.system, format = 3).apply { isRepeat = true }).use {
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            HomePage.idle()
            assertFalse(NotificationUtil.isRead(5))
        }
    }

    /** With no seller's country and no SIM country, the notices take the language of the time zone's country. */
    @Test
    fun theTimeZonesCountryGivesTheNoticeLanguage() {
        // The default time zone is JVM-wide, so it is saved and restored in finally; otherwise
        // later tests would run with the Tokyo zone.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            assertEquals(Locale.JAPAN, app.component.generalDataManager.getLocaleForSeller(MyInformationViewModel.createEmptySeller()))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
