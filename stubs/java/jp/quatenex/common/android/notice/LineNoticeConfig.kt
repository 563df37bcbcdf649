// A stand-in for the notice SDK's LineNoticeConfig, written from its callers in this project.
package jp.quatenex.common.android.notice

import android.content.Context

/**
 * Settings of the notice SDK: the app it runs in (set once by init), the language notices and board
 * pages are asked for in, and the app's listeners.
 */
object LineNoticeConfig {
    @Volatile
    private var language: String = "en"

    @Volatile
    private var context: Context? = null

    @Volatile
    private var appId: String = ""

    @JvmStatic
    var listener: LineNoticeListener? = null

    @JvmStatic
    var lineNoticePageListener: LineNoticePageListener? = null

    @Suppress("DEPRECATION")
    @JvmStatic
    var lineNoticeStatListener: LineNoticeStatListener? = null

    /** Gives the user agent that a page notice is loaded with (none: the page view's own). */
    @JvmStatic
    var notificationSettingHandler: LineNoticeNotificationSettingHandler? = null

    /** Whether shown and read notices are reported with LineNotice.sendLog. */
    @JvmStatic
    var sendStatisitcEnable: Boolean = false

    /** Sets the SDK up in the app: its context and the app id that the notice API knows it by. */
    @JvmStatic
    fun init(context: Context, appId: String) {
        this.context = context.applicationContext
        this.appId = appId
    }

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    fun getAppId(): String = appId

    @JvmStatic
    fun isDebug(): Boolean = false

    @JvmStatic
    fun getLanguage(): String = language

    @JvmStatic
    fun setLanguage(language: String) {
        this.language = language
    }
}
