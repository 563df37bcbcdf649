/*
 * Deprecated popup listener whose two methods have empty default bodies, so implementers override
 * only the ones they need; onClickPopup's url may be null.
 */
package jp.quatenex.common.android.notice

import jp.quatenex.common.android.notice.notification.model.NotificationType

@Deprecated(message = "This listener is deprecated.")
public interface LineNoticeStatListener {
    @Deprecated(message = "This listener is deprecated.")
    public fun onClickPopup(documentID: Long, url: String?, type: NotificationType) {
        // do nothing
    }

    @Deprecated(message = "This listener is deprecated.")
    public fun onDisplayPopup(documentID: Long, type: NotificationType) {
        // do nothing
    }
}
