/*
 * Drives the notice activity. The host Activity forwards its lifecycle and key callbacks here, and
 * this class walks the shared list NotificationDataManager.lastNoticeList, showing the first
 * notice whose open/close window covers now. Page notices go into one of three event page views
 * chosen by cover ratio, popup types become dialogs from DialogCreator, and banner2 or unsupported
 * entries are dropped. Each close or skip removes the notice from the shared list and calls
 * showNoticesByOrder again, until nothing valid remains and finishWithEvent ends the activity.
 * currentNotification, showingCoverRatio and currentDialog track what is on screen between these
 * calls.
 */
package jp.quatenex.common.android.notice.notification

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

import jp.quatenex.common.android.notice.LineNotice
import jp.quatenex.common.android.notice.LineNoticeConfig
import jp.quatenex.common.android.notice.R
import jp.quatenex.common.android.notice.commons.LogObject
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.model.NotificationPageCoverRatio
import jp.quatenex.common.android.notice.notification.model.NotificationStatusBarTextStyle
import jp.quatenex.common.android.notice.notification.model.NotificationType
import jp.quatenex.common.android.notice.notification.util.createLocalizedContext
import jp.quatenex.common.android.notice.notification.util.NotificationUtil
import jp.quatenex.common.android.notice.notification.view.EventPageBaseView
import jp.quatenex.common.android.notice.notification.view.EventPageBottomSheetView

class NoticeNotificationActivityImpl(
    private val activity: Activity
) {
    /**
     * Holds the dialog last shown by showPopupNotice. onPause dismisses it so it does not stay up
     * while the activity is paused.
     */
    private var currentDialog: Dialog? = null
    /**
     * Holds the notice picked by the latest showNoticesByOrder. readEventWebView and
     * closeEventWebView act on it and do nothing while it is null.
     */
    private var currentNotification: NotificationData? = null
    /**
     * Becomes true only when onResume finds isRunning cleared by onPause. As a result, forceupdate
     * and maintenance popups sync with the server after a return from the background, but not on
     * first launch.
     */
    private var isShowingResumed = false  //update/maintenance通知表示でonResume監視フラグ1回目はfalse
    /**
     * Captured in onCreate so resetStatusBarTextColorIfEnabled can restore the host's original
     * appearance after FULL pages change it.
     */
    private var isLightStatusBarsAtFirst = false  //ステータスバーのテキストの色が白か黒か

    /**
     * Filled in onCreate with one entry per cover ratio. Values are nullable because findViewById
     * may not find a view.
     */
    private val eventPages = mutableMapOf<NotificationPageCoverRatio, EventPageBaseView?>()

    /**
     * Supplied by the host through setAdjustPaddingContentViewsForEdgeToEdge. While it is unset,
     * adjustPaddingEventPage applies no padding.
     */
    private var adjustPaddingContentViewsForEdgeToEdge: ((View) -> Unit)? = null

    /**
     * Built at construction with the companion log, and also handed to DialogCreator.
     */
    private val localizedContext: Context = activity.createLocalizedContext(log)

    //通知タイプ毎のDialog生成処理
    private val dialogCreator = DialogCreator(
        activity,
        localizedContext,
        { showNoticesByOrder() },
        { forceFinishApplication() },
        { NotificationUtil.isWhiteListMaintenance(it) },
        log
    )

    /**
     * Returns the controller over the decor view, used to read and set whether status bar icons
     * and text are drawn dark.
     */
    private fun getWindowInsetsControllerCompat(): WindowInsetsControllerCompat {
        return WindowCompat.getInsetsController(activity.window, activity.window.decorView)
    }

    /**
     * Must run before onStart and onResume, because it sets the layout and fills eventPages, which
     * the later steps look up.
     */
    fun onCreate(@Suppress("unused") savedInstanceState: Bundle?) {
        NoticeNotificationActivityImpl.log.debug("NoticeNotificationActivity onCreate")
        // Setting the flag here means the first onResume does not take the return-from-background
        // branch.
        NotificationManager.isRunning = true
        //設定で指定された画面の向きを適用する
        val orientation = NotificationConfig.orientation
        // UNSPECIFIED keeps whatever orientation the activity already has.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.requestedOrientation = orientation
        }

        // Read before the layout is set and before any notice changes the appearance.
        isLightStatusBarsAtFirst = getWindowInsetsControllerCompat().isAppearanceLightStatusBars

        activity.setContentView(R.layout.notice_notification_activity)

        // Maps each cover ratio to its view so later code can find a page by
        // notice.pageCoverRatio.
        NotificationPageCoverRatio.entries.forEach { coverRatio ->
            val eventPageViewId = getEventPageViewId(coverRatio)
            eventPages[coverRatio] = activity.findViewById(eventPageViewId)
        }
    }

    /**
     * The when is exhaustive over the enum, so a new cover ratio will not compile until it has a
     * view id here.
     */
    private fun getEventPageViewId(coverRatio: NotificationPageCoverRatio): Int {
        return when (coverRatio) {
            NotificationPageCoverRatio.PARTIAL -> R.id.event_page_partial_view
            NotificationPageCoverRatio.FULL -> R.id.event_page_full_view
            NotificationPageCoverRatio.BOTTOM_SHEET -> R.id.event_page_bottom_sheet_view
        }
    }

    /**
     * Reapplies edge-to-edge padding each time the activity becomes visible.
     */
    fun onStart() {
        NotificationPageCoverRatio.entries.forEach { coverRatio ->
            adjustPaddingEventPage(coverRatio)
        }
    }

    /**
     * Every resume restarts display from the head of the shared list, so a popup dismissed by
     * onPause is shown again. An empty list finishes the activity at once.
     */
    fun onResume() {
        NoticeNotificationActivityImpl.log.debug("NoticeNotificationActivity onResume")
        if (!NotificationManager.isRunning) {  //バックグラウンドからの復帰
            NotificationManager.isRunning = true
            // Marks this run as a resumed one for updateNotifications.
            isShowingResumed = true
        }
        val currentNotices: MutableList<NotificationData> = NotificationDataManager.lastNoticeList
        if (currentNotices.isNotEmpty()) {
            NoticeNotificationActivityImpl.log.debug("onResume noticeList cnt:" + currentNotices.size)
            showNoticesByOrder()
        } else {
            finishWithEvent()
        }
    }

    /**
     * Dismisses the popup without removing its notice from the list, so the next onResume shows it
     * again.
     */
    fun onPause() {
        NoticeNotificationActivityImpl.log.debug("NoticeNotificationActivity onPause")
        NotificationManager.isRunning = false
        isShowingResumed = false
        if (currentDialog != null && currentDialog!!.isShowing) {
            currentDialog?.dismiss()
        }
    }

    /**
     * Drops view and notice references. NotificationManager.isRunning was already cleared in
     * onPause.
     */
    fun onDestroy() {
        NoticeNotificationActivityImpl.log.debug("NoticeNotificationActivity onDestroy")
        eventPages.clear()
        currentDialog = null
        currentNotification = null
    }

    /**
     * Back is always consumed. It closes the shown page, or re-runs showNoticesByOrder when no
     * page is showing. Other keys return false so the host handles them.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeEventWebView()
            return true
        }
        return false
    }

    /**
     * Only bottom sheet pages close on a turn to landscape, which marks them read and advances to
     * the next notice. Other cover ratios stay open.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        val isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        if (isLandscape) {
            currentNotification?.let { currentNotification ->
                if (currentNotification.pageCoverRatio == NotificationPageCoverRatio.BOTTOM_SHEET) {
                    closeEventWebView()
                }
            }
        }
    }

    /**
     * Sends the task to the background instead of finishing it, then informs the host listener. It
     * is passed to DialogCreator as its termination callback.
     */
    internal fun forceFinishApplication() {
        activity.moveTaskToBack(true)
        LineNoticeConfig.listener?.onMoveTaskToBack()
    }

    /**
     * FULL pages take the notice's own status bar style, and every other ratio restores the style
     * captured in onCreate.
     */
    private fun setStatusBarColor(notice: NotificationData) {
        when (notice.pageCoverRatio) {
            NotificationPageCoverRatio.FULL ->
                //表示しているイベントタイプがFULLのときは色を変える
                setStatusBarColorForFullPageIfEnabled(notice.statusBarTextStyle)
            else -> resetStatusBarTextColorIfEnabled()
        }
    }

    /**
     * 全画面表示Webviewのステータスバーのテキスト部分を設定する
     */
    private fun setStatusBarColorForFullPageIfEnabled(statusBarTextStyle: NotificationStatusBarTextStyle?) {
        // A FULL notice with no style keeps the current appearance.
        if (statusBarTextStyle == null) {
            return
        }
        // The value is passed straight to setBackgroundColor below, so it is used as an ARGB
        // colour value.
        val bgColor = statusBarTextStyle.barColorIntId

        getWindowInsetsControllerCompat().isAppearanceLightStatusBars = statusBarTextStyle.isAppearanceLightStatusBar

        // Colours the full page's root_view. Nothing happens if the FULL view or its root_view was
        // not found.
        eventPages[NotificationPageCoverRatio.FULL].let { fullPageView ->
            fullPageView?.findViewById<View>(R.id.root_view)?.setBackgroundColor(bgColor)
        }
    }

    private fun resetStatusBarTextColorIfEnabled() {
        getWindowInsetsControllerCompat().isAppearanceLightStatusBars = isLightStatusBarsAtFirst
    }

    /**
     * Reports the current notice as read and removes it from the list but leaves the page visible.
     * A later close reports read again, and its remove finds nothing.
     */
    internal @Synchronized
    fun readEventWebView() {
        val notice = currentNotification ?: return
        NotificationUtil.notifyReadNotification(notice.id, notice.isRepeat)
        NotificationDataManager.lastNoticeList.remove(notice)
    }

    /**
     * Synchronized with readEventWebView and showNoticesByOrder so list removal and selection do
     * not interleave. It reports read, removes the notice, clears showingCoverRatio, then hides
     * the page and shows the next notice.
     */
    internal @Synchronized
    fun closeEventWebView() {
        val notice = currentNotification ?: return
        // With no page showing, such as while a popup is up or after a page notice without a
        // content URL, it only re-runs selection and removes nothing.
        val currentPageCoverRatio = showingCoverRatio ?: run {
            showNoticesByOrder()
            return
        }

        // If the view for that ratio is missing, the notice is neither removed nor hidden.
        val eventPage = eventPages[currentPageCoverRatio] ?: return
        NotificationUtil.notifyReadNotification(notice.id, notice.isRepeat)
        NotificationDataManager.lastNoticeList.remove(notice)
        // Cleared before hiding, so a repeated close takes the no-page branch above.
        showingCoverRatio = null

        // A bottom sheet continues only in its hideView callback. Other pages are hidden and
        // advance immediately.
        when (eventPage) {
            is EventPageBottomSheetView -> eventPage.hideView { showNoticesByOrder() }
            else -> {
                eventPage.visibility = View.GONE
                showNoticesByOrder()
            }
        }
    }


    // region 画面表示関連
    //現在表示中のイベントページの表示範囲
    private var showingCoverRatio: NotificationPageCoverRatio? = null

    /**
     * FULL pads its inner container and PARTIAL pads the whole page view. BOTTOM_SHEET gets no
     * padding.
     */
    private fun adjustPaddingEventPage(notificationPageCoverRatio: NotificationPageCoverRatio) {
        val adjustedView = when (notificationPageCoverRatio) {
            NotificationPageCoverRatio.FULL -> eventPages[notificationPageCoverRatio]?.findViewById<View>(R.id.container)
            NotificationPageCoverRatio.PARTIAL -> eventPages[notificationPageCoverRatio]
            NotificationPageCoverRatio.BOTTOM_SHEET -> return
        }
        if (adjustedView != null) {
            adjustPaddingContentViewsForEdgeToEdge?.invoke(adjustedView)
        }
    }

    /**
     * Takes the first notice in list order whose open/close window includes now and dispatches it
     * by type. Earlier out-of-window notices are skipped but stay in the list. For example, with
     * [A expired, B current, C current], it shows B, and closing B leads the next call to C. If
     * the list is empty or nothing is in its window, the activity finishes.
     */
    internal @Synchronized
    fun showNoticesByOrder() {
        val currentNotices: MutableList<NotificationData> = NotificationDataManager.lastNoticeList
        if (currentNotices.isNotEmpty()) {
            val currentNotice = currentNotices.firstOrNull {
                NotificationUtil.isValidDate(it.open, it.close, NotificationUtil.ValidDateOption.BETWEEN_OPEN_CLOSE)
            } ?: run {
                //表示期間内の通知がなければ終了する
                finishWithEvent()
                return
            }

            val id = currentNotice.id
            val type = currentNotice.type
            val title = currentNotice.title
            NoticeNotificationActivityImpl.log.debug("show notice id:$id type:$type title:$title")

            // Set before dispatch so page listeners and closeEventWebView act on this notice.
            currentNotification = currentNotice
            // The else branch sends every remaining type to showPopupNotice, which drops types
            // that have no dialog.
            when (type) {
                NotificationType.page -> showPageNotice(currentNotice)
                NotificationType.banner2 -> showBannerNotice2(currentNotice)
                else -> showPopupNotice(currentNotice)
            }
        } else {
            finishWithEvent()
        }
    }

    /**
     * Bottom sheet pages are skipped when the enable_show_bottom_sheet_page resource is false.
     */
    private fun shouldSkipToShowPageNotice(notice: NotificationData): Boolean {
        return notice.pageCoverRatio == NotificationPageCoverRatio.BOTTOM_SHEET && !activity.resources.getBoolean(R.bool.enable_show_bottom_sheet_page)
    }

    private fun showPageNotice(notice: NotificationData) {
        // A skipped notice is removed without a read report, then the next notice is tried.
        if (shouldSkipToShowPageNotice(notice)) {
            NotificationDataManager.lastNoticeList.remove(notice)
            showNoticesByOrder()
            return
        }

        val logId = notice.id.toString()
        // WebView Reset
        eventPages[notice.pageCoverRatio]?.reset()
        // Styling is applied even when the notice has no content URL. In that case no page is
        // shown, nothing is logged, and showingCoverRatio keeps its value.
        setStatusBarColor(notice)
        setCloseButtonColorIfNecessary(notice)

        notice.contentUrl?.let { _ ->
            eventPages[notice.pageCoverRatio]?.let { eventPageBaseView ->
                showingCoverRatio = notice.pageCoverRatio
                eventPageBaseView.showView(notice, object : EventPageBaseView.EventPageListener {
                    // Per-showing flag: onReadEvent reports read on every call but logs "notice"
                    // only once.
                    var readEvent: Boolean = false
                    // The host listener hears the close click before the page is closed and the
                    // close is logged.
                    override fun onClickClose() {
                        LineNoticeConfig.lineNoticePageListener?.onClickCloseButtonOnPageNotice(notice)
                        closeEventWebView()
                        sendLogIfEnabled("close", logId)
                    }

                    override fun onReadEvent() {
                        readEventWebView()
                        if (!this.readEvent) {
                            this.readEvent = true
                            sendLogIfEnabled("notice", logId)
                        }
                    }
                })

                // Logged once per page showing, after showView returns.
                sendLogIfEnabled("showNotice", logId)
                callOnDisplayEvent(notice)
            }
        }
    }

    /**
     * A missing or empty colour leaves the button unchanged. An unparsable string is logged and
     * ignored, while a value like "#FF0000" becomes 0xFFFF0000.
     */
    private fun setCloseButtonColorIfNecessary(notice: NotificationData) {
        val closeIconColor = notice.closeIconColor
        if (!closeIconColor.isNullOrEmpty()) {
            val color = try {
                Color.parseColor(closeIconColor.toString())
            } catch (e: IllegalArgumentException) {
                NoticeNotificationActivityImpl.log.error("setCloseButtonColorIfNecessary e:$e")
                return
            }
            eventPages[notice.pageCoverRatio]?.setCloseButtonColor(color)
        }
    }

    /**
     * banner2 notices are removed without display or read report, then the next notice is tried.
     */
    private fun showBannerNotice2(notice: NotificationData) {
        NotificationDataManager.lastNoticeList.remove(notice)
        showNoticesByOrder()
    }

    /**
     * Tells the host the sequence has ended and restores the status bar appearance captured in
     * onCreate before finishing.
     */
    private fun finishWithEvent() {
        LineNoticeConfig.listener?.onFinishShowNotifications()
        resetStatusBarTextColorIfEnabled()
        activity.finish()
    }

    //region popup
    private fun updateNotifications() {
        NoticeNotificationActivityImpl.log.debug("updateNotifications mIsShowingResumed $isShowingResumed")
        // On first launch isShowingResumed is false, so no sync happens.
        if (isShowingResumed) {
            NotificationManager.syncNoticeWithServer()
        }
    }

    /**
     * Builds one dialog per popup type, and forceupdate and maintenance may sync first. Moving on
     * after a dialog relies on the showNoticesByOrder and forceFinishApplication callbacks given
     * to DialogCreator.
     */
    private fun showPopupNotice(notice: NotificationData) {
        val type = notice.type
        val alertDialog: Dialog = when (type) {
            NotificationType.system -> {
                dialogCreator.makeNormalNotice(notice)
            }

            NotificationType.update -> {
                dialogCreator.makeUpdateNotice(notice)
            }

            NotificationType.forceupdate -> {
                updateNotifications()
                dialogCreator.makeForceUpdateNotice(notice)
            }

            NotificationType.maintenance -> {
                updateNotifications()
                dialogCreator.makeMaintenanceNotice(notice)
            }

            else -> {
                NoticeNotificationActivityImpl.log.debug("showPopupNotice unknown type " + type.name)
                NotificationDataManager.lastNoticeList.remove(notice)
                showNoticesByOrder()
                return
            }
        }
        alertDialog.setCanceledOnTouchOutside(false) // 外をタップで消えない
        // A failed show is only logged. currentDialog is still set, and onPause checks isShowing
        // before dismissing it.
        try {
            alertDialog.show()
        } catch (e: Exception) {
            NoticeNotificationActivityImpl.log.error("showPopupNotice e:$e")
        }
        currentDialog = alertDialog
    }
    //endregion popup
    //endregion 画面表示関連

    internal fun sendLogIfEnabled(eventType: String, noticeId: String) {
        // Statistics are sent only when the config flag is on. The third argument is always null
        // here.
        if (LineNoticeConfig.sendStatisitcEnable) {
            LineNotice.sendLog(
                eventType,
                noticeId,
                null
            )
        }
    }

    /**
     * A page listener, when set, receives the display event. The stat listener is used only when
     * there is no page listener.
     */
    private fun callOnDisplayEvent(pageNotice: NotificationData) {
        val lineNoticePageListener = LineNoticeConfig.lineNoticePageListener
        if (lineNoticePageListener != null) {
            lineNoticePageListener.onDisplayPageNotice(pageNotice)
        } else {
            val statListener = LineNoticeConfig.lineNoticeStatListener ?: return
            statListener.onDisplayPopup(pageNotice.id, pageNotice.type)
        }
    }

    companion object {
        /**
         * One log shared by every instance, and also passed to createLocalizedContext and
         * DialogCreator.
         */
        private val log = LogObject("LAN-Activity")
    }

    /**
     * The callback must be set before onStart for padding to apply on first display. A later call
     * takes effect at the next onStart.
     */
    fun setAdjustPaddingContentViewsForEdgeToEdge(adjustPaddingContentViewsForEdgeToEdge: (View) -> Unit) {
        this.adjustPaddingContentViewsForEdgeToEdge = adjustPaddingContentViewsForEdgeToEdge
    }
}
