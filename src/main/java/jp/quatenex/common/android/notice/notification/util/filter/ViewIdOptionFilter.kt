package jp.quatenex.common.android.notice.notification.util.filter

import jp.quatenex.common.android.notice.notification.model.NotificationData

/**
 * viewId에 대한 필터
 *
 * @property filterViewIds 조건에 맞는 viewId
 */
class ViewIdOptionFilter(private val filterViewIds: List<String>) : AdditionalNoticeFilter()
{
    /**
     * @param notice 데이터
     *
     * @return 정상적으로 통과될 경우 true 반환
     */
    override fun isAvailable(notice: NotificationData): Boolean {
        val notViewIdConditions = notice.viewId.isNullOrEmpty()
        // A notice without a viewId passes only when no filter ids are set. A notice with one must
        // be listed, so an empty list rejects it.
        val isMatched = if (notViewIdConditions) {
            filterViewIds.isEmpty()
        } else {
            filterViewIds.contains(notice.viewId)
        }

        if (!isMatched) {
            log.debug("filtered by ViewIdOptionFilter. id:${notice.id} type:${notice.type} title:${notice.title} viewId:${notice.viewId}")
        }

        return isMatched
    }
}
