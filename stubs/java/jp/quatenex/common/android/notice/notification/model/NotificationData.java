// A stand-in for the notice SDK's NotificationData, written from its callers in this project.
package jp.quatenex.common.android.notice.notification.model;

/**
 * One notification: its kind, when it is shown (epoch ms), the page it links to and, for banners,
 * the downloaded image (the encoded image file's bytes).
 */
public class NotificationData {
    private final long id;
    private final NotificationType type;
    private final long open;
    private final long close;
    private final String linkUrl;
    private byte[] bannerImg;

    public NotificationData(long id, NotificationType type, long open, long close) {
        this(id, type, open, close, null);
    }

    public NotificationData(long id, NotificationType type, long open, long close, String linkUrl) {
        this.id = id;
        this.type = type;
        this.open = open;
        this.close = close;
        this.linkUrl = linkUrl;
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

    public String getLinkUrl() {
        return linkUrl;
    }

    public byte[] getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(byte[] bannerImg) {
        this.bannerImg = bannerImg;
    }
}
