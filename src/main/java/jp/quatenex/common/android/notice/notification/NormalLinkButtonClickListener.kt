/*
 * "Check now" button for normal notices. It first runs the whole close from the parent class, so
 * the next notice is requested before the link is opened. A null or empty linkUrl stops there.
 * Otherwise the URL is tried with checkAndExecuteWebLink, then checkAndExecuteLanLink, and it goes
 * to sendLinkToApp only when both return false.
 */
package jp.quatenex.common.android.notice.notification

import android.app.Activity
import android.content.DialogInterface
import jp.quatenex.common.android.notice.commons.LogObject
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.util.LanLinkUtil

class NormalLinkButtonClickListener
constructor(
    notice: NotificationData,
    showNoticesByOrder: () -> Unit,
    private val activity: Activity,
    private val log: LogObject
) : NormalCloseButtonClickListener(notice, showNoticesByOrder) {

    override fun onClick(dialog: DialogInterface, which: Int) {
        super.onClick(dialog, which)

        // 우선 URL이 있는지 확인하고 처리한다.
        val url = notice.linkUrl
        log.debug("NormalLinkButton url -> $url")
        if (!url.isNullOrEmpty()) {
            if (!LanLinkUtil.checkAndExecuteWebLink(activity, url)) {
                if (!LanLinkUtil.checkAndExecuteLanLink(activity, url)) {
                    LanLinkUtil.sendLinkToApp(url)
                }
            }
        }
    }
}
