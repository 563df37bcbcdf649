// A stand-in for the notice SDK's NotificationUtil, written from its callers in this project.
package jp.quatenex.common.android.notice.notification.util;

/** Date checks on notification open and close times (epoch ms). */
public final class NotificationUtil {
    public enum ValidDateOption {
        BETWEEN_OPEN_CLOSE
    }

    private NotificationUtil() {
    }

    /** BETWEEN_OPEN_CLOSE: open <= now < close. */
    public static boolean isValidDate(long open, long close, ValidDateOption option) {
        long now = System.currentTimeMillis();
        return open <= now && now < close;
    }
}
