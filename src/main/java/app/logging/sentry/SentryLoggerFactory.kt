/*
 * Builds a SentryLogger and starts Sentry with the given settings, returning it as a plain Logger.
 */
package app.logging.sentry

import android.content.Context
import logging.Logger

/**
 * Only context and dsn are required. By default all errors and profiles are sampled, ANR,
 * performance and native crash capture are on, and screenshots and debug mode are off.
 */
fun createSentryLogger(
    context: Context,
    dsn: String,
    buildFlavor: String? = null,
    errorSampleRate: Double = 1.0,
    profileSampleRate: Double = 1.0,
    enableScreenShot: Boolean = false,
    enableAnr: Boolean = true,
    enablePerformance: Boolean = true,
    enableNativeCrash: Boolean = true,
    enableDebugMode: Boolean = false,
): Logger {
    val sentryLogger = SentryLogger()
    // Initialization happens before the logger is returned, so callers never get an unconfigured
    // instance.
    sentryLogger.initialize(
        context = context,
        dsn = dsn,
        buildFlavor = buildFlavor,
        errorSampleRate = errorSampleRate,
        profileSampleRate = profileSampleRate,
        enableAnr = enableAnr,
        enableScreenShot = enableScreenShot,
        enablePerformance = enablePerformance,
        enableNativeCrash = enableNativeCrash,
        enableDebugMode = enableDebugMode,
    )
    return sentryLogger
}
