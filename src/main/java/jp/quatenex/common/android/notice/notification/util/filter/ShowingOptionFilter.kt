/*
 * Allows a notice only when its type is in the given list, and logs each rejection.
 */
package jp.quatenex.common.android.notice.notification.util.filter

import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.model.NotificationType

/**
 * type별 허용여부에 대한 필터
 *
 * @param typeList 허용할 알림 항목의 타입(NotificationType) 정보
 */
class ShowingOptionFilter(
    private val typeList: List<NotificationType>,
) : AdditionalNoticeFilter() {
    override fun isAvailable(notice: NotificationData): Boolean {

        // An empty list means no filtering at all, so every type passes; with [maintenance], a
        // forceupdate notice is rejected.
        val isMatched = typeList.isEmpty() || typeList.contains(notice.type)

        if (!isMatched) {
            log.debug("filtered by ShowingOptionFilter. id:${notice.id} type:${notice.type} title:${notice.title}")
        }

        return isMatched
    }
}
