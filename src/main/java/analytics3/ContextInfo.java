package analytics3;

/**
 * Where in the app the user is: the current screen, the screen before it (referrer), and the
 * current title and URL.
 */
class ContextInfo {
    private String screenId;
    private String screenName;
    private String referrer;
    private String title;
    private String url;

    String getScreenId() {
        return screenId;
    }

    String getScreenName() {
        return screenName;
    }

    String getReferrer() {
        return referrer;
    }

    String getTitle() {
        return title;
    }

    String getUrl() {
        return url;
    }

    /** Moves to a new screen; the screen left becomes the referrer. */
    synchronized void update(String screenId, String screenName, String title, String url) {
        this.referrer = this.screenName;
        this.screenId = screenId;
        this.screenName = screenName;
        this.title = title;
        this.url = url;
    }
}
