// A stand-in for the notice SDK's UnifiedNotices, written from its callers in this project.
package jp.quatenex.common.android.notice.notification.model;

import java.util.ArrayList;
import java.util.List;

/** The answer of one unified notices request: the notifications and the request's metadata. */
public class UnifiedNotices {
    private final boolean notificationOn;
    private final Notifications notifications;
    private final Meta meta;

    public UnifiedNotices(boolean notificationOn, List<NotificationData> notifications, int round) {
        this.notificationOn = notificationOn;
        this.notifications = new Notifications(notifications);
        this.meta = new Meta(new Match(round));
    }

    public boolean isNotificationOn() {
        return notificationOn;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public Meta getMeta() {
        return meta;
    }

    public static class Notifications {
        private final List<NotificationData> notifications;

        public Notifications(List<NotificationData> notifications) {
            this.notifications = new ArrayList<>(notifications);
        }

        public List<NotificationData> getNotifications() {
            return notifications;
        }

        public int count() {
            return notifications.size();
        }
    }

    public static class Meta {
        private final Match match;

        public Meta(Match match) {
            this.match = match;
        }

        public Match getMatch() {
            return match;
        }
    }

    /** round counts the unified notices requests answered so far. */
    public static class Match {
        private final int round;

        public Match(int round) {
            this.round = round;
        }

        public int getRound() {
            return round;
        }
    }
}
