/*
 * Passes only banner-type notices and logs each notice it rejects. When a bannerViewId is set, the
 * notice's bannerViewId must also match it, ignoring case.
 */
package jp.quatenex.common.android.notice.notification.util.filter

import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.model.NotificationType

/**
 * bannerViewId 옵션에 대한 필터.
 *
 * @property bannerViewId 표시를 허용할 bannerViewId 값
 */
class BannerOptionFilter(
    private val bannerViewId: String?,
) : AdditionalNoticeFilter() {

    override fun isAvailable(notice: NotificationData): Boolean {
        val isMatched = if (NotificationType.isBanner(notice.type)) {
            // A null or empty bannerViewId accepts every banner, and "Top" matches a notice whose
            // id is "top".
            bannerViewId.isNullOrEmpty() || bannerViewId.equals(notice.bannerViewId, true)
        } else {
            false
        }

        if (!isMatched) {
            log.debug("filtered by BannerOptionFilter. id:${notice.id} type:${notice.type} title:${notice.title} noticeViewId : ${notice.bannerViewId}")
        }

        return isMatched
    }
}
