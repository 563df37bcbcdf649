/*
 * Initializes the UTS tracker with the application context, the injected OkHttpClient, and a build
 * version and phase given as fixed string literals.
 */
package app.startup

import android.app.Application
import analytics2.UtsTracker

class UtsTrackingInitializer(
    private val client: okhttp3.OkHttpClient,
    private val utsTrackingLogger: UtsTracker
) : Initializer {
    override fun initialize(application: Application) {
        utsTrackingLogger.init(
            context = application,
            appBuildVersion = "8.8.0",
            appPhase = "release",
            okHttpClient = client
        )
    }
}
