/*
 * Handler for an update dialog's link button. It first runs the parent onClick, which was built
 * with the notice and showNoticesByOrder, then opens the notice's market link through the Play
 * Store when possible and otherwise sends its link URL to a browser.
 */
package jp.quatenex.common.android.notice.notification

import android.app.Activity
import android.content.DialogInterface

import jp.quatenex.common.android.notice.commons.LogObject
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.util.LanLinkUtil

class UpdateLinkButtonClickListener(
    notice: NotificationData,
    showNoticesByOrder: () -> Unit,
    private val activity: Activity,
    private val log: LogObject
) : NormalCloseButtonClickListener(notice, showNoticesByOrder) {
    override fun onClick(dialog: DialogInterface, which: Int) {
        super.onClick(dialog, which)

        val linkUrl = notice.linkUrl
        val marketUrl = notice.marketAppLink
        this.log.debug("UpdateLinkButtonClickListener linkUrl:$linkUrl marketUrl:$marketUrl")

        // A true result means the market link was handled, so the browser fallback is skipped.
        if (LanLinkUtil.checkAndExecutePlayStore(activity, marketUrl)) return
        LanLinkUtil.sendToBrowser(activity, linkUrl)
    }

}
