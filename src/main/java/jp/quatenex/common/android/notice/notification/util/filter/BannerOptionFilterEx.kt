package jp.quatenex.common.android.notice.notification.util.filter

import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.model.NotificationType

/**
 * bannerViewId 옵션, 표시할 타입 옵션에 대한 필터.
 *
 * @property bannerViewId 표시를 허용할 bannerViewId 값
 * @property types 표시를 허용할 notification type
 */
class BannerOptionFilterEx(
    private val bannerViewId: String?,
    private val types: List<NotificationType>?,
) : AdditionalNoticeFilter() {

    override fun isAvailable(notice: NotificationData): Boolean {
        var isMatched = false

        // Non-banner notices never pass, whatever types holds.
        if (NotificationType.isBanner(notice.type)) {
            // notice.type 이 types 에 포함되는지 확인한다.
            if (types == null || types.contains(notice.type)) {
                // A null types list allows every banner type, but an empty list allows none. The
                // bannerViewId check then works as in BannerOptionFilter.
                isMatched = bannerViewId.isNullOrEmpty() ||
                    bannerViewId.equals(notice.bannerViewId, true)
            }
        }

        if (!isMatched) {
            log.debug("filtered by BannerOptionFilter. id:${notice.id} type:${notice.type} title:${notice.title} noticeViewId : ${notice.bannerViewId}")
        }

        return isMatched
    }
}
