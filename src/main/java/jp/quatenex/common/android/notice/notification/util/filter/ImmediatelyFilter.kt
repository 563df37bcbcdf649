/*
 * Lets a notice through when it is flagged for immediate display or is a maintenance or
 * forceupdate type, and logs each notice it rejects.
 */
package jp.quatenex.common.android.notice.notification.util.filter

import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.model.NotificationType

/**
 * 즉시 표시 가능한 알림 항목과 maintenance, forceupdate 항목만 통과시키는 필터
 */
class ImmediatelyFilter : AdditionalNoticeFilter() {

    override fun isAvailable(notice: NotificationData): Boolean {
        val type = notice.type

        // The type checks apply even when isImmediately is false, so a maintenance notice always
        // passes.
        val isMatched = when {
            notice.isImmediately -> true
            type == NotificationType.maintenance -> true
            type == NotificationType.forceupdate -> true
            else -> false
        }

        if (!isMatched) {
            log.debug("filtered by ImmediatelyFilter. id:${notice.id} type:${notice.type} title:${notice.title}")
        }

        return isMatched
    }
}
