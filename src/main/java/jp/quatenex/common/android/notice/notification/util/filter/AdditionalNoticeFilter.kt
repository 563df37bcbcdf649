package jp.quatenex.common.android.notice.notification.util.filter

import jp.quatenex.common.android.notice.commons.LogObject
import jp.quatenex.common.android.notice.notification.model.NotificationData

/**
 * 알림 항목 필터 추상 클래스
 *
 * @property log LogObject 인스턴스
 */
abstract class AdditionalNoticeFilter(
    protected val log: LogObject = LogObject("LAN-Filter"),
) {
    /**
     * notice 데이터가 필터 조건에 포함되는가?
     * @return true 면 통과.
     */
    abstract fun isAvailable(notice: NotificationData): Boolean
}
