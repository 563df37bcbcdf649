/*
 * Handles the "do not show again" button. It dismisses the dialog and reports the notice read,
 * passing false where the close listeners pass notice.isRepeat. It then drops the notice from
 * lastNoticeList and asks for the next notice.
 */
package jp.quatenex.common.android.notice.notification

import android.content.DialogInterface
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.util.NotificationUtil

class DontShowAgainButtonListener
constructor(
    private val notice: NotificationData,
    private val showNoticesByOrder: () -> Unit
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        NotificationUtil.notifyReadNotification(notice.id, false)
        NotificationDataManager.lastNoticeList.remove(notice)
        showNoticesByOrder()
    }
}
