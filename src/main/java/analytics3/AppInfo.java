package analytics3;

import android.content.Context;

/**
 * The app the events come from, as sent with every event.
 */
class AppInfo {
    String sdkVersion;
    String region;
    String appBundle;
    String appEdition;
    String appName;
    String appVersion;

    void init(Context context, String appName, String appEdition, String appVersion) {
        this.sdkVersion = ClientConfig.getVersion();
        this.appBundle = context.getPackageName();
        this.appName = appName;
        this.appEdition = appEdition;
        this.appVersion = appVersion;
    }
}
