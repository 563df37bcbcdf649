// A stand-in for the notice SDK's NotificationUtil, written from its callers in this project.
package jp.quatenex.common.android.notice.notification.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.common.android.notice.notification.model.NotificationData;

/** Date checks on notification open and close times (epoch ms), and which notices were read. */
public final class NotificationUtil {
    public enum ValidDateOption {
        BETWEEN_OPEN_CLOSE
    }

    private static final Set<Long> readIds = ConcurrentHashMap.newKeySet();

    private NotificationUtil() {
    }

    /** BETWEEN_OPEN_CLOSE: open <= now < close. */
    public static boolean isValidDate(long open, long close, ValidDateOption option) {
        long now = System.currentTimeMillis();
        return open <= now && now < close;
    }

    /** Marks the notice read; a repeated notice stays unread, so it is shown again. */
    public static void notifyReadNotification(long id, boolean isRepeat) {
        if (!isRepeat) {
            readIds.add(id);
        }
    }

    public static boolean isRead(long id) {
        return readIds.contains(id);
    }

    /** No user of this app is on a maintenance white list. */
    public static boolean isWhiteListMaintenance(NotificationData notice) {
        return false;
    }
}
