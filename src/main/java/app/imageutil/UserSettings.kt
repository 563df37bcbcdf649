package app.imageutil

import android.content.Context
import jp.quatenex.common.android.notice.model.NoticeCallbackResult
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices

/** Name of the user setting that turns the notice SDK's event banners on and off. */
internal const val EVENT_BANNER_TOGGLE_SETTING_NAME = "showEventBanners"

/**
 * The user's settings for notices: the event banner toggle and the force update flag are kept in
 * SharedPreferences; the latest notice results only in memory.
 */
class UserSettings(context: Context) {

    data class UserSettingsData(
        val showEventBanners: Boolean,
        val isForceUpdate: Boolean,
    )

    private val preferences = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)

    @Volatile
    private var notificationResults: NoticeCallbackResult<UnifiedNotices>? = null

    /** Banners are on until the user has seen them once (clearShowEventBanners). */
    fun getUserSettingsData(): UserSettingsData = UserSettingsData(
        showEventBanners = preferences.getBoolean(EVENT_BANNER_TOGGLE_SETTING_NAME, true),
        isForceUpdate = preferences.getBoolean(KEY_FORCE_UPDATE, false),
    )

    fun clearShowEventBanners() {
        preferences.edit().putBoolean(EVENT_BANNER_TOGGLE_SETTING_NAME, false).apply()
    }

    fun setForceUpdate(isForceUpdate: Boolean) {
        preferences.edit().putBoolean(KEY_FORCE_UPDATE, isForceUpdate).apply()
    }

    fun replaceNotificationResults(notices: UnifiedNotices) {
        notificationResults = NoticeCallbackResult(notices)
    }

    fun clearAllNotificationResults() {
        notificationResults = null
    }

    fun getNotificationResults(): NoticeCallbackResult<UnifiedNotices>? = notificationResults

    private companion object {
        const val KEY_FORCE_UPDATE = "isForceUpdate"
    }
}
