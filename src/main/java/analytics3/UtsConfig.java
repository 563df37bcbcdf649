package analytics3;

/**
 * This class contains a local configuration for the build target.
 */
class UtsConfig {

    /**
     * Overrides the URL to send UTS message there: this build's backend (API_BASE_URL without its
     * trailing slash), which serves the collector paths.
     */
    private static String overrideUrl = app.config.BuildConfig.API_BASE_URL.replaceAll("/+$", "");

    /**
     * Defines a build target environment.
     */
    public static volatile ReleaseChannel environment = ReleaseChannel.RELEASE;

    /**
     * Returns whether the build target is not a release build.
     */
    public static Boolean isDebug() {
        // RC counts as debug here, so null or empty arguments throw in RC builds.
        return environment != ReleaseChannel.RELEASE;
    }

    public static void setEnvironment(ReleaseChannel environment) {
        UtsConfig.environment = environment;
    }

    public static String getServerUrl() {
        // A non-null override takes precedence over the environment.
        if (overrideUrl != null) {
            return overrideUrl;
        }
        // The environment is read on every call, so callers see the value set at that moment. A
        // null environment makes this switch throw NullPointerException.
        switch (environment) {
            case LOCAL:
                return "http://127.0.0.1:20080";
            case ALPHA:
                return "https://collector-alpha.example";
            case BETA:
                return "https://collector-beta.example";
            case RC:
                return "https://collector-rc.example";
            case RELEASE:
            default:
                return "https://collector.example";
        }
    }

    public static String getErrorPath() {
        return "/error";
    }

    public static String getEventPath() {
        return "/event";
    }

    public static String getSettingsPath() {
        return "/settings";
    }
}
