// A stand-in for the notice SDK's NotificationData, written from its callers in this project.
package jp.quatenex.common.android.notice.notification.model;

/**
 * One notification: its kind, when it is shown (epoch ms), its texts and links, how a page notice
 * is laid out and, for banners, the downloaded image (the encoded image file's bytes). The
 * constructor sets what every notice has; the setters the rest.
 */
public class NotificationData {
    private final long id;
    private final NotificationType type;
    private final long open;
    private final long close;
    private String linkUrl;
    private byte[] bannerImg;
    private String title;
    private String body;
    private int format;
    private String marketAppLink;
    private boolean repeat;
    private boolean immediately;
    private String contentUrl;
    private NotificationPageCoverRatio pageCoverRatio = NotificationPageCoverRatio.PARTIAL;
    private NotificationStatusBarTextStyle statusBarTextStyle;
    private String closeIconColor;
    private String bannerViewId;
    private String viewId;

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

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public byte[] getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(byte[] bannerImg) {
        this.bannerImg = bannerImg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** Which buttons a popup has (see DialogCreator). */
    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    /** The app's store page, for update notices. */
    public String getMarketAppLink() {
        return marketAppLink;
    }

    public void setMarketAppLink(String marketAppLink) {
        this.marketAppLink = marketAppLink;
    }

    /** A repeated notice is shown again once read, unless "don't show again" was chosen. */
    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isImmediately() {
        return immediately;
    }

    public void setImmediately(boolean immediately) {
        this.immediately = immediately;
    }

    /** The page a page notice shows. */
    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public NotificationPageCoverRatio getPageCoverRatio() {
        return pageCoverRatio;
    }

    public void setPageCoverRatio(NotificationPageCoverRatio pageCoverRatio) {
        this.pageCoverRatio = pageCoverRatio;
    }

    public NotificationStatusBarTextStyle getStatusBarTextStyle() {
        return statusBarTextStyle;
    }

    public void setStatusBarTextStyle(NotificationStatusBarTextStyle statusBarTextStyle) {
        this.statusBarTextStyle = statusBarTextStyle;
    }

    public String getCloseIconColor() {
        return closeIconColor;
    }

    public void setCloseIconColor(String closeIconColor) {
        this.closeIconColor = closeIconColor;
    }

    public String getBannerViewId() {
        return bannerViewId;
    }

    public void setBannerViewId(String bannerViewId) {
        this.bannerViewId = bannerViewId;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }
}
