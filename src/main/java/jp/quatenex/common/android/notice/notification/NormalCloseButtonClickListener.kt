/*
 * Base close action for notice buttons: dismiss the dialog, report the notice read with its own
 * isRepeat flag, remove it from the shared lastNoticeList, then invoke the callback that shows the
 * next notice. The class is open and notice is protected so that NormalLinkButtonClickListener can
 * reuse these steps.
 */
package jp.quatenex.common.android.notice.notification

import android.content.DialogInterface
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.notification.util.NotificationUtil

open class NormalCloseButtonClickListener
constructor(
    protected val notice: NotificationData,
    private val showNoticesByOrder: () -> Unit
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        NotificationUtil.notifyReadNotification(notice.id, notice.isRepeat)
        // 현재 공지 지움
        NotificationDataManager.lastNoticeList.remove(notice)
        // 다음 정보가 있는지 확인하고 있으면 보여준다
        showNoticesByOrder.invoke()
    }
}
