/*
 * Reads the Sentry switch and two sample rates from remote config and logs all three at info. Only
 * when the switch is true does it build a Sentry logger and add it to the loggers CompositeLogger
 * holds; when the switch is false nothing is added.
 */
package app.startup

import app.config.BuildConfig
import android.app.Application
import app.logging.sentry.createSentryLogger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import logging.Logger2 as Logger
import logging.CompositeLogger

class SentryInitializer(
    private val remoteConfig: FirebaseRemoteConfig
) : Initializer {
    override fun initialize(application: Application) {
        // Get Sentry configuration from remote config.
        val isEnable = remoteConfig.getBoolean("sentry_enable")
        val errorSampleRate = remoteConfig.getDouble("sentry_error_sample_rate")
        val profileSampleRate = remoteConfig.getDouble("sentry_profile_sample_rate")
        Logger.info("Remote config for Sentry:")
        Logger.info("            isEnable: $isEnable")
        Logger.info("     errorSampleRate: $errorSampleRate")
        Logger.info("   profileSampleRate: $profileSampleRate")
        // The rates are passed through unchanged: an error rate of 0.25 read above goes to
        // createSentryLogger as 0.25. The build flavor is always the literal production.
        if (isEnable) {
            CompositeLogger.addLogger(
                createSentryLogger(
                    context = application,
                    dsn = BuildConfig.SENTRY_DSN,
                    buildFlavor = "production",
                    errorSampleRate = errorSampleRate,
                    profileSampleRate = profileSampleRate
                )
            )
        }
    }
}
