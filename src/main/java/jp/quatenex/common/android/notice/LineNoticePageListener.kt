/*
 * Receives page notice events: the notice being displayed, a click carrying the clicked URL
 * string, and a close button click.
 */
package jp.quatenex.common.android.notice

import jp.quatenex.common.android.notice.notification.model.NotificationData

public interface LineNoticePageListener {
    public fun onDisplayPageNotice(notificationData: NotificationData)

    public fun onClickPageNotice(notificationData: NotificationData, urlString: String)

    public fun onClickCloseButtonOnPageNotice(notificationData: NotificationData)
}
