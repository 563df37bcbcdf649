// A stand-in for the notice SDK's NotificationManager, written from its callers in this project. It
// hands the notices to show to the notice screen (NotificationConfig.notificationActivity).
package jp.quatenex.common.android.notice.notification

import android.content.Intent
import jp.quatenex.common.android.notice.LineNotice
import jp.quatenex.common.android.notice.LineNoticeConfig
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager
import jp.quatenex.common.android.notice.notification.model.NotificationData

object NotificationManager {
    /** Whether the notice screen is in the foreground. */
    @JvmStatic
    @Volatile
    var isRunning: Boolean = false

    /** Queues the notices not queued yet and starts the notice screen, unless it is showing already. */
    @JvmStatic
    fun showNotices(notices: List<NotificationData>) {
        val queue = NotificationDataManager.lastNoticeList
        val added = synchronized(queue) { notices.filter { notice -> queue.none { it.id == notice.id } }.also { queue.addAll(it) } }
        if (added.isEmpty()) return
        val context = LineNoticeConfig.getContext() ?: return
        val activity = NotificationConfig.notificationActivity ?: return
        if (!isRunning) {
            context.startActivity(Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Fetches the notices again, so a maintenance or update that has ended is no longer shown. */
    @JvmStatic
    fun syncNoticeWithServer() {
        val current = LineNotice.currentNotices().map { it.id }.toSet()
        NotificationDataManager.lastNoticeList.retainAll { it.id in current }
    }
}
