// A stand-in for the notice SDK's AppInfoData, written from its callers in this project.
package jp.quatenex.common.android.notice.appinfo.dto;

/** The app's registered information on the notice server; version is the latest app version. */
public class AppInfoData {
    private final String version;

    public AppInfoData(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
