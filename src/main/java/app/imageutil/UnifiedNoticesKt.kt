/*
 * Reads a unified notices result's notice list by type and checks a single notice's open–close
 * window.
 */
package app.imageutil

import jp.quatenex.common.android.notice.model.NoticeCallbackResult
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.model.NotificationType
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices
import jp.quatenex.common.android.notice.notification.util.NotificationUtil

/**
 * Keeps the list order; empty when no notice has the type.
 */
fun NoticeCallbackResult<UnifiedNotices>.getNotificationsOfType(type: NotificationType): List<NotificationData> {
    return data.notifications.notifications.filter { it.type == type }
}

/**
 * True when any notice has the forceupdate type, whatever its open and close times.
 */
fun NoticeCallbackResult<UnifiedNotices>.isForceUpdate(): Boolean {
    return hasNotificationType(NotificationType.forceupdate)
}

fun NoticeCallbackResult<UnifiedNotices>.hasNotificationType(type: NotificationType): Boolean {
    return data.notifications.notifications.any { it.type == type }
}

/**
 * True only while the current time lies between the notice's open and close, by the SDK's check.
 */
fun NotificationData.isValidNow(): Boolean {
    return NotificationUtil.isValidDate(open, close, NotificationUtil.ValidDateOption.BETWEEN_OPEN_CLOSE)
}
