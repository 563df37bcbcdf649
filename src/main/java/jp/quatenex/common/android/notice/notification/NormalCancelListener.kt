/*
 * Runs when a normal or update dialog is cancelled by back press or an outside touch. It repeats
 * the close steps except dismiss, since a cancelled dialog is already closing: report read with
 * isRepeat, remove the notice, show the next one.
 */
package jp.quatenex.common.android.notice.notification

import android.content.DialogInterface
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.util.NotificationUtil

class NormalCancelListener
constructor(
    private val notice: NotificationData,
    private val showNoticesByOrder: () -> Unit
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        NotificationUtil.notifyReadNotification(notice.id, notice.isRepeat)
        // 현재 공지 지움
        NotificationDataManager.lastNoticeList.remove(notice)
        // 다음 정보가 있는지 확인하고 있으면 보여준다
        showNoticesByOrder.invoke()
    }
}
