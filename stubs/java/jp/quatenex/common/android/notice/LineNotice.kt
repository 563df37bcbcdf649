// A stand-in for the notice SDK's LineNotice entry point, written from its callers in this project.
// There is no notice server here: the notices, banner images and app info are what was put in with
// setNotices / setBannerImage / setAppInfo / setBoardNewCount (none at first), and every callback runs
// at once on the calling thread. The notices a popup is asked to show are kept in shownPopups (oldest
// first) and handed to the app's notice screen (NotificationConfig.notificationActivity); the notice
// board opens in the app's board screen (BoardConfig.boardActivity).
package jp.quatenex.common.android.notice

import android.content.Context
import android.content.Intent
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData
import jp.quatenex.common.android.notice.board.BoardConfig
import jp.quatenex.common.android.notice.board.NoticeBoardActivity
import jp.quatenex.common.android.notice.board.model.BoardNewCount
import jp.quatenex.common.android.notice.model.NoticeCallbackResult
import jp.quatenex.common.android.notice.model.NoticeException
import jp.quatenex.common.android.notice.notification.NotificationManager
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.model.NotificationType
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices

object LineNotice {
    private val notices = mutableListOf<NotificationData>()
    private val bannerImages = mutableMapOf<Long, ByteArray>()
    private val popups = mutableListOf<NotificationData>()
    private var boardNewCount = 0
    private var appInfo: AppInfoData? = null
    private var rounds = 0
    private val logs = mutableListOf<String>()

    @JvmStatic
    @Synchronized
    fun setNotices(list: List<NotificationData>) {
        notices.clear()
        notices.addAll(list)
    }

    /** The image getNotices(true, ...) hands to the banner with this id. */
    @JvmStatic
    @Synchronized
    fun setBannerImage(id: Long, image: ByteArray) {
        bannerImages[id] = image
    }

    @JvmStatic
    @Synchronized
    fun setAppInfo(info: AppInfoData?) {
        appInfo = info
    }

    @JvmStatic
    fun getUnifiedNotices(callback: LineNoticeCallback<UnifiedNotices>) {
        val result = synchronized(this) {
            rounds++
            UnifiedNotices(true, notices.toList(), rounds)
        }
        callback.onResult(true, NoticeCallbackResult(result))
    }

    /** With downloadBannerImages, each banner whose image is known gets it before the callback. */
    @JvmStatic
    fun getNotices(downloadBannerImages: Boolean, callback: LineNoticeCallback<List<NotificationData>>) {
        val result = synchronized(this) {
            if (downloadBannerImages) {
                notices.filter { it.type == NotificationType.banner }
                    .forEach { banner -> bannerImages[banner.id]?.let { banner.bannerImg = it } }
            }
            notices.toList()
        }
        callback.onResult(true, NoticeCallbackResult(result))
    }

    /** The banner notices; viewId is not used by the stand-in (null means every view). */
    @JvmStatic
    @Synchronized
    fun getBanners(viewId: String?): List<NotificationData> =
        notices.filter { it.type == NotificationType.banner }

    @JvmStatic
    fun getAppInfo(callback: LineNoticeCallback<AppInfoData>) {
        val info = synchronized(this) { appInfo }
        if (info != null) {
            callback.onResult(true, NoticeCallbackResult(info))
        } else {
            callback.onResult(
                false,
                NoticeCallbackResult(NoticeException(NoticeException.Type.UNKNOWN_ERROR, "no app info")),
            )
        }
    }

    /** How many board documents getBoardNewCount reports as new. */
    @JvmStatic
    @Synchronized
    fun setBoardNewCount(count: Int) {
        boardNewCount = count
    }

    @JvmStatic
    fun getBoardNewCount(callback: LineNoticeCallback<BoardNewCount>) {
        val count = synchronized(this) { boardNewCount }
        callback.onResult(true, NoticeCallbackResult(BoardNewCount(count)))
    }

    /** The notices as last set. */
    @JvmStatic
    @Synchronized
    fun currentNotices(): List<NotificationData> = notices.toList()

    /** Shows the notices as popups on the notice screen, in the order given. */
    @JvmStatic
    fun showPopups(notices: List<NotificationData>) {
        synchronized(this) { popups.addAll(notices) }
        NotificationManager.showNotices(notices)
    }

    /** The notices shown as popups so far, oldest first. */
    @JvmStatic
    @get:Synchronized
    val shownPopups: List<NotificationData>
        get() = popups.toList()

    /** Keeps a statistics event (shown, read, closed) of a notice; sentLogs lists them. */
    @JvmStatic
    @Synchronized
    fun sendLog(eventType: String, noticeId: String, extra: String?) {
        logs.add("$eventType:$noticeId")
    }

    @JvmStatic
    @get:Synchronized
    val sentLogs: List<String>
        get() = logs.toList()

    /** Opens the notice board (the list of notices). */
    @JvmStatic
    fun openNoticeBoard(context: Context) {
        openBoard(context, LineNoticeBoardCategory.NOTICE.text)
    }

    /** Opens the board of the category ("notice", "help", ...) in the app's board screen. */
    @JvmStatic
    fun openBoard(context: Context, category: String) {
        val activity = BoardConfig.boardActivity ?: return
        val intent = Intent(context, activity).putExtra(NoticeBoardActivity.EXTRA_CATEGORY, category)
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
