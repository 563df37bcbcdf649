package app.imageutil

import jp.quatenex.common.android.notice.LineNotice
import android.app.Activity
import android.app.Application
import android.content.Context
import app.text.source.AccountManager
import java.util.Locale
import jp.quatenex.common.android.notice.LineNoticeCallback
import jp.quatenex.common.android.notice.LineNoticeConfig
import jp.quatenex.common.android.notice.NoticeConfig
import jp.quatenex.common.android.notice.board.BoardConfig
import jp.quatenex.common.android.notice.notification.NotificationConfig
import jp.quatenex.common.android.notice.notification.model.NotificationType
import jp.quatenex.common.android.notice.notification.util.NotificationUtil
import com.linecorp.caldanor.activity.CustomLanBoardActivity
import com.linecorp.caldanor.activity.CustomMaintenanceDialogActivity
import com.linecorp.caldanor.activity.CustomNotificationActivity
import app.config.BuildConfig
import logging.getLogger2
import jp.quatenex.common.android.notice.board.model.BoardNewCount
import jp.quatenex.common.android.notice.model.NoticeCallbackResult
import jp.quatenex.common.android.notice.model.NoticeOption
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Wraps the LineNotice SDK. The latest notice results and the banner toggle are kept in
 * userSettings.
 */
class LanGateway(
    private val userSettings: UserSettings
) {
    /** The app's object graph builds it from the application; the account manager is not used. */
    constructor(application: Application, accountManager: AccountManager) : this(UserSettings(application)) {
        this.application = application
        // The SDK is set up in the app (its context, and the app's notice and board screens).
        LineNoticeConfig.init(application, application.packageName)
        NotificationConfig.notificationActivity = CustomNotificationActivity::class.java
        BoardConfig.boardActivity = CustomLanBoardActivity::class.java
    }

    private var application: Application? = null

    /** Whether the maintenance dialog is open (see release). */
    private var maintenanceShown = false

    private val logger2 = getLogger2(this)

    /** Run once at app start: loads the notices. */
    suspend fun initialize() {
        loadNotices()
    }

    /** Notices and board pages are asked for in the locale's language. */
    fun setLocale(locale: Locale) {
        LineNoticeConfig.setLanguage(locale.toLanguageTag())
    }

    /** The terms of use page on the notice server, in the notice language. */
    fun getTermsOfUseUrl(): String {
        return "${BuildConfig.LAN_API_BASE_URL}lan/terms/${LineNoticeConfig.getLanguage()}"
    }

    fun isLanFeatureEnabled(): Boolean {
        return userSettings.getUserSettingsData().showEventBanners
    }

    /**
     * Fetches the notices again, which sets the force update flag from them. A maintenance in its
     * period opens the maintenance dialog, which quits the app; otherwise a force update in its
     * period is shown as the notice SDK's popup.
     */
    suspend fun checkForceUpdate() {
        loadNotices()
        val context = application ?: return
        val current = loadedNotices().filter {
            NotificationUtil.isValidDate(it.open, it.close, NotificationUtil.ValidDateOption.BETWEEN_OPEN_CLOSE)
        }
        val maintenance = current.firstOrNull { it.type == NotificationType.maintenance }
        if (maintenance != null) {
            if (!maintenanceShown) {
                maintenanceShown = true
                context.startActivity(CustomMaintenanceDialogActivity.createIntent(context, maintenance, true))
            }
        } else {
            LineNotice.showPopups(current.filter { it.type == NotificationType.forceupdate })
        }
    }

    /** The maintenance dialog has closed: the next check may open it again. */
    fun release() {
        maintenanceShown = false
    }

    fun setLanStateAfterShown() {
        userSettings.clearShowEventBanners()
    }

    /** Ids of the notices the normal popup has shown while the app runs; each is shown once. */
    private val shownPopupNoticeIds = mutableSetOf<Long>()

    /** Loads the notices again, so the home page's notice popup works on the latest ones. */
    suspend fun prepare() {
        loadNotices()
    }

    /** The state of the notices last loaded (see LanState). */
    fun state(): LanState = LanState(loadedNotices().all { it.id in shownPopupNoticeIds })

    /** Shows, in their order, the loaded notices of the option's types that were not shown yet. */
    fun showNormalPopup(option: NoticeOption) {
        val notices = loadedNotices().filter { option.isShowingType(it.type) && it.id !in shownPopupNoticeIds }
        shownPopupNoticeIds.addAll(notices.map { it.id })
        LineNotice.showPopups(notices)
    }

    /** The notice board's count of documents that are new since it was last read. */
    suspend fun fetchBoardNewCount(): BoardNewCount? = suspendCancellableCoroutine { continuation ->
        LineNotice.getBoardNewCount(BoardNewCountCallback(continuation))
    }

    /**
     * The event banners, once all their images are downloaded (polled every delayMs); empty on a
     * failure or when the download takes longer than lanEventBannersDownloadTimeoutMs.
     */
    suspend fun getLanEventBanners(delayMs: Long, lanEventBannersDownloadTimeoutMs: Long): List<NotificationData> {
        return try {
            withTimeoutOrNull(lanEventBannersDownloadTimeoutMs) {
                EventBannerDownloadTask(this@LanGateway, delayMs).run()
            } ?: emptyList()
        } catch (ex: Exception) {
            logger2.warn("Failed to download event banner.", ex)
            emptyList()
        }
    }

    /** Back to the device's language for notices and board pages (after a log-out). */
    fun resetLocale() = setLocale(Locale.getDefault())

    /** The board pages the app opens, by their board category. */
    enum class LanPageType(val category: String) { NOTICE("notice"), Q_AND_A("help") }

    /** Opens the board page [lanPageType] in the notice language. */
    suspend fun openPage(from: Context, lanPageType: LanPageType) {
        LineNotice.openBoard(from, lanPageType.category)
    }

    /** Opens the notice SDK's notice list (the notice board) over the activity. */
    suspend fun openNoticeList(activity: Activity) {
        LineNotice.openNoticeBoard(activity)
    }

    private fun loadedNotices(): List<NotificationData> =
        userSettings.getNotificationResults()?.data?.notifications?.notifications.orEmpty()

    /**
     * The base URLs are set before the request, so this fetch and the banner download after it use
     * the build's endpoints.
     */
    suspend fun loadNotices() {
        with(NoticeConfig) {
            NOTICE_API_BASE_URL = BuildConfig.LAN_API_BASE_URL
            GRAPHQL_BASE_URL = BuildConfig.LAN_GRAPHQL_BASE_URL
        }
        val result = getUnifiedNoticesSafe()
        // Stored results are replaced only on success with notifications on. In every other case,
        // failure included, they are cleared.
        if (result.isSuccess && result.data.isNotificationOn) {
            userSettings.replaceNotificationResults(result.data)
        } else {
            userSettings.clearAllNotificationResults()
        }

        if (result.isSuccess) {
            val localNotices = userSettings.getNotificationResults()
            // Reads the stored results, not the fresh ones. When notifications are off they were
            // just cleared, so this is null and counts as no force update.
            val hasForceUpdate = (localNotices?.isForceUpdate() == true)
            userSettings.setForceUpdate(hasForceUpdate)
            logger2.info(
                "Force update set to $hasForceUpdate.",
                "result: data.notifications.count=${result.data.notifications.count()}, round=${result.data.meta.match.round}"
            )
            // Banners are downloaded only after a successful fetch. Their returned list is not
            // used here.
            downloadEventBanners()
        } else {
            logger2.warn("Failed to get notices.", result.error)
        }
    }

    private suspend fun getUnifiedNoticesSafe(): NoticeCallbackResult<UnifiedNotices> {
        return suspendCancellableCoroutine { continuation ->
            LineNotice.getUnifiedNotices(UnifiedNoticesCallback(continuation))
        }
    }

    /** @return Downloaded EventBanners? */
    private suspend fun downloadEventBanners(): List<NotificationData>? {
        // When the toggle is off, nothing is requested from the SDK and the result is null.
        if (!isLanFeatureEnabled()) {
            logger2.extra(
                "Skip to download LAN SDK event banner images" +
                " because ${EVENT_BANNER_TOGGLE_SETTING_NAME} is turned off."
            )
            return null
        }
        logger2.info("Start to download LAN SDK event banner images.")
        // Any Exception from the task, including an SDK error passed through the callback, becomes
        // null, as does a download longer than DOWNLOAD_TIMEOUT_MS. "Finished" is logged either
        // way.
        return try {
            withTimeoutOrNull(DOWNLOAD_TIMEOUT_MS) {
                EventBannerDownloadTask(this@LanGateway, POLL_INTERVAL_MS).run()
            }
        } catch (ex: Exception) {
            logger2.warn("Failed to download event banner.", ex)
            null
        }.also {
            logger2.info("Finished to download LAN SDK event banner images.")
        }
    }

    /** Continuation callback for LineNotice.getUnifiedNotices(). */
    class UnifiedNoticesCallback(
        private val continuation: Continuation<NoticeCallbackResult<UnifiedNotices>>
    ) : LineNoticeCallback<UnifiedNotices> {
        /**
         * Resumes whatever the success flag is. Callers check result.isSuccess themselves.
         */
        override fun onResult(success: Boolean, result: NoticeCallbackResult<UnifiedNotices>) {
            continuation.resume(result)
        }
    }

    /**
     * Returns only once every banner has an image. The loop has no attempt limit, so otherwise it
     * ends only by an exception or by cancellation during delay().
     */
    class EventBannerDownloadTask(
        private val lanGateway: LanGateway,
        private val pollIntervalMs: Long
    ) {
        private val logger2 = getLogger2(this)

        /** @return Downloaded EventBanners */
        suspend fun run(): List<NotificationData> {
            lanGateway.getUnifiedNoticesSafe()
            // This call starts an asynchronous task to download banner images.
            getNoticesSafe()
            logger2.info("Start polling LAN SDK event banner images download status.")

            // A task to check download status.
            while (true) {
                val banners = LineNotice.getBanners(null)
                // An empty banner list passes all() and is returned at once.
                if (banners.all { it.bannerImg != null /* Downloaded the img */ }) {
                    logger2.info("LAN SDK event banner images download task finished.")
                    // All banners have been downloaded.
                    return banners
                } else {
                    // With 3 banners and 1 image, this logs "(downloaded count = 1) / 3".
                    val downloadedCount = banners.count { it.bannerImg != null }
                    logger2.info(
                        "Polling LAN SDK event banner images downloads status." +
                        " (downloaded count = $downloadedCount) / ${banners.size}"
                    )
                    // Not ready yet to display all the banners, so wait for a while and poll again.
                    delay(pollIntervalMs)
                }
            }
        }

        /**
         * suspendCoroutine is not cancellable, so this waits for the callback even if the caller
         * is cancelled.
         */
        private suspend fun getNoticesSafe() {
            return suspendCoroutine { continuation ->
                LineNotice.getNotices(true /* download banner images */, EventBannerCallback(continuation))
            }
        }

        /** Continuation callback for LineNotice.getNotices(). */
        inner class EventBannerCallback(
            private val continuation: Continuation<Unit>
        ) : LineNoticeCallback<List<NotificationData>> {
            override fun onResult(success: Boolean, result: NoticeCallbackResult<List<NotificationData>>) {
                if (success) {
                    logger2.info("LAN SDK succeed to get NotificationData for event banners.")
                    continuation.resume(Unit)
                } else {
                    // The SDK error is thrown out of run() and reaches the catch in
                    // downloadEventBanners().
                    continuation.resumeWithException(result.error)
                }
            }
        }
    }

    /** Resumes with the board new count, or with the error when the request fails. */
    class BoardNewCountCallback(private val continuation: CancellableContinuation<BoardNewCount?>) : LineNoticeCallback<BoardNewCount> {
        override fun onResult(success: Boolean, result: NoticeCallbackResult<BoardNewCount>) {
            // Both the callback flag and the result must report success. The data itself may still
            // be null.
            if (success && result.isSuccess) {
                continuation.resume(result.data)
            } else {
                continuation.resumeWithException(result.error)
            }
        }
    }

    /** Ready: every notice of the last load was shown already (or none was loaded), so no popup is due. */
    class LanState(private val allNoticesShown: Boolean) {
        fun isReady(): Boolean = allNoticesShown
    }

    private companion object {
        /** How often the banner image download is checked. */
        const val POLL_INTERVAL_MS = 500L

        /** How long the banner image download is waited for; the banner list waits as long. */
        const val DOWNLOAD_TIMEOUT_MS = 30000L
    }
}
