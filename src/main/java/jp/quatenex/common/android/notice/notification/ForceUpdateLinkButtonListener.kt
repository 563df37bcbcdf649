/*
 * Handles the only button on the force update dialog. It dismisses the dialog, logs both links and
 * tries marketAppLink with checkAndExecutePlayStore. Only when that returns false does it open a
 * browser, using linkUrl first and marketAppLink when linkUrl is null or empty.
 */
package jp.quatenex.common.android.notice.notification

import android.app.Activity
import android.content.DialogInterface
import jp.quatenex.common.android.notice.commons.LogObject
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.util.LanLinkUtil

class ForceUpdateLinkButtonListener(
    private val notice: NotificationData,
    private val forceFinishApplication: () -> Unit,
    private val activity: Activity,
    private val log: LogObject


) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val linkMessage = notice.linkUrl
        val marketMessage = notice.marketAppLink

        log.debug("ForceUpdateLinkButtonListener linkUrl:$linkMessage market:$marketMessage")

        if (!LanLinkUtil.checkAndExecutePlayStore(activity, marketMessage)) {
            // For example, if linkUrl is empty and the store call returns false, the browser gets
            // marketAppLink; in every case the app is finished afterwards.
            if (linkMessage.isNullOrEmpty()) {
                LanLinkUtil.sendToBrowser(activity, marketMessage)
            } else {
                LanLinkUtil.sendToBrowser(activity, linkMessage)
            }
        }

        // 완료한 후에는 어플리케이션을 완전 종료 시켜야 한다
        forceFinishApplication()
    }
}
