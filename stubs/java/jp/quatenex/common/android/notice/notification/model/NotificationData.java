// A stand-in for the notice SDK's NotificationData, written from its callers in this project.
package jp.quatenex.common.android.notice.notification.model;

import android.graphics.Bitmap;

/** One notification: its kind, when it is shown (epoch ms) and, for banners, the image. */
public class NotificationData {
    private final long id;
    private final NotificationType type;
    private final long open;
    private final long close;
    private Bitmap bannerImg;

    public NotificationData(long id, NotificationType type, long open, long close) {
        this.id = id;
        this.type = type;
        this.open = open;
        this.close = close;
    }

    public long getId() {
        return id;
    }

    public NotificationType getType() {
        return type;
    }

    public long getOpen() {
        return open;
    }

    public long getClose() {
        return close;
    }

    public Bitmap getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(Bitmap bannerImg) {
        this.bannerImg = bannerImg;
    }
}
