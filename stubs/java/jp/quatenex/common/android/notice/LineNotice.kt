// A stand-in for the notice SDK's LineNotice entry point, written from its callers in this project.
// There is no notice server here: the notices, banner images and app info are what was put in with
// setNotices / setBannerImage / setAppInfo / setBoardNewCount (none at first), and every callback runs
// at once on the calling thread. There is no notice UI either: the notices a popup is asked to show
// are kept in shownPopups (oldest first), and the notice board opens as the board page of
// NoticeConfig.NOTICE_API_BASE_URL in the browser.
package jp.quatenex.common.android.notice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData
import jp.quatenex.common.android.notice.board.model.BoardNewCount
import jp.quatenex.common.android.notice.model.NoticeCallbackResult
import jp.quatenex.common.android.notice.model.NoticeException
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

    /** Shows the notices as popups, in the order given. */
    @JvmStatic
    @Synchronized
    fun showPopups(notices: List<NotificationData>) {
        popups.addAll(notices)
    }

    /** The notices shown as popups so far, oldest first. */
    @JvmStatic
    @get:Synchronized
    val shownPopups: List<NotificationData>
        get() = popups.toList()

    /** Opens the notice board (the list of notices) in the notice language. */
    @JvmStatic
    fun openNoticeBoard(activity: Activity) {
        val url = "${NoticeConfig.NOTICE_API_BASE_URL}board/notice/${LineNoticeConfig.getLanguage()}"
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Opens one board category's page (notice, help, ...) in the notice language. */
    @JvmStatic
    fun openBoard(context: Context, category: String) {
        val url = "${NoticeConfig.NOTICE_API_BASE_URL}board/$category/${LineNoticeConfig.getLanguage()}"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
