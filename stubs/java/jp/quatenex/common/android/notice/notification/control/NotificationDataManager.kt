// A stand-in for the notice SDK's NotificationDataManager, written from its callers in this project.
package jp.quatenex.common.android.notice.notification.control

import jp.quatenex.common.android.notice.notification.model.NotificationData
import java.util.Collections

/** The notices that the notice screen still has to show, in order; each is removed once handled. */
object NotificationDataManager {
    @JvmStatic
    val lastNoticeList: MutableList<NotificationData> = Collections.synchronizedList(mutableListOf())
}
