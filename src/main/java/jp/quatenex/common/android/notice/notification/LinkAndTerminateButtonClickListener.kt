package jp.quatenex.common.android.notice.notification

import android.app.Activity
import android.content.DialogInterface
import jp.quatenex.common.android.notice.notification.model.NotificationData
import jp.quatenex.common.android.notice.util.LanLinkUtil

/**
 * 링크 표시후 어플리케이션 종료 리스너
 */
class LinkAndTerminateButtonClickListener(
    private val notice: NotificationData,
    private val forceFinishApplication: () -> Unit,
    private val activity: Activity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // No market-link fallback here; only linkUrl is sent to the browser before the app
        // finishes.
        LanLinkUtil.sendToBrowser(activity, notice.linkUrl)
        // 완료한 후에는 어플리케이션을 완전 종료 시켜야 한다
        // exit application
        forceFinishApplication()
    }

}
