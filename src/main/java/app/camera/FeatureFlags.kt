package app.camera

/**
 * Feature switches of this build. Each starts at its release value; remote config handlers may
 * change them while the app runs.
 */
object FeatureFlags {
    /**
     * When off, applying remote config is still decided by FeatureFlagInitializer's own switch.
     */
    var isRemoteConfigEnabled: Boolean = false

    /**
     * When on, the font list trusts the stored downloaded flag without checking the font file.
     */
    var skipDownloadedFileCheck: Boolean = false

    /**
     * When on, API calls go through the Fusion LCS client instead of the Retrofit services.
     */
    var useFusionLcs: Boolean = false

    /**
     * With fallbackFlag, turns on the newer shape tool and trimming flow (flags.isEnabled); off in
     * this build.
     */
    var primaryFlag: Boolean = false

    /** Turns on what primaryFlag does, on its own. */
    var fallbackFlag: Boolean = false
}
