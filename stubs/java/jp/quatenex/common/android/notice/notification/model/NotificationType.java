// A stand-in for the notice SDK's NotificationType, written from its callers in this project.
package jp.quatenex.common.android.notice.notification.model;

/** Kind of a notification; the names are the SDK's wire values. */
public enum NotificationType {
    page,
    banner,
    banner2,
    forceupdate,
    maintenance,
    update,
    system,
    undefined;

    public static boolean isBanner(NotificationType type) {
        return type == banner || type == banner2;
    }
}
