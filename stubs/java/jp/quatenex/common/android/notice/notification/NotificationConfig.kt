// A stand-in for the notice SDK's NotificationConfig, written from its callers in this project.
package jp.quatenex.common.android.notice.notification

import android.app.Activity
import android.content.pm.ActivityInfo

/** How the notice screen is shown: the activity that shows the popups and its orientation. */
object NotificationConfig {
    @JvmStatic
    var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    /** The app's activity that runs NoticeNotificationActivityImpl. */
    @JvmStatic
    var notificationActivity: Class<out Activity>? = null
}
