/*
 * Callback interface giving a user agent string per notification; returning null is allowed.
 */
package jp.quatenex.common.android.notice

import jp.quatenex.common.android.notice.notification.model.NotificationData

public interface LineNoticeNotificationSettingHandler {
    public fun getUserAgent(notificationData: NotificationData): String?
}
