/*
 * Sends the app's log calls to Sentry as events and sets up the Sentry Android SDK that receives
 * them. Each Logger level method maps to a fixed Sentry level and hands off to captureEvent.
 * captureEvent builds one SentryEvent with the message, throwable and a "tag" tag, then passes it
 * to the global Sentry API. initialize clamps the sample rates, logs the settings and starts
 * SentryAndroid with them through configureOptions. configureOptions also installs a hook that
 * rewrites the user IP on every outgoing event.
 */
package app.logging.sentry

import android.content.Context
import logging.Logger2 as AppLog
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.Message
import logging.LogTag
import logging.Logger

class SentryLogger : Logger {
    /**
     * A null LogTag becomes a null tag string, which captureEvent then replaces.
     */
    override fun warn(throwable: Throwable?, logTag: LogTag?, message: String) {
        captureEvent(SentryLevel.WARNING, throwable, logTag?.tag, message)
    }

    override fun debug(throwable: Throwable?, logTag: LogTag?, message: String) {
        captureEvent(SentryLevel.DEBUG, throwable, logTag?.tag, message)
    }

    override fun error(throwable: Throwable?, logTag: LogTag?, message: String) {
        captureEvent(SentryLevel.ERROR, throwable, logTag?.tag, message)
    }

    override fun info(throwable: Throwable?, logTag: LogTag?, message: String) {
        captureEvent(SentryLevel.FATAL, throwable, logTag?.tag, message)
    }

    /**
     * Builds a fresh event on each call, so no state is shared between log calls.
     */
    private fun captureEvent(sentryLevel: SentryLevel, throwable: Throwable?, tag: String?, message: String) {
        val sentryMessage = Message()
        sentryMessage.formatted = message

        val sentryEvent = SentryEvent()
        sentryEvent.setLevel(sentryLevel)
        sentryEvent.setThrowable(throwable)
        sentryEvent.message = sentryMessage
        // A missing tag is stored as the literal text "null", so every event still carries the
        // "tag" key.
        sentryEvent.setTag("tag", tag ?: "null")

        // Sends through the global hub that SentryAndroid.init sets up in initialize.
        Sentry.captureEvent(sentryEvent)
    }

    fun initialize(
        context: Context,
        dsn: String,
        buildFlavor: String?,
        errorSampleRate: Double,
        profileSampleRate: Double,
        enableScreenShot: Boolean,
        enableAnr: Boolean,
        enablePerformance: Boolean,
        enableNativeCrash: Boolean,
        enableDebugMode: Boolean,
    ) {
        // Rates are fractions, so out-of-range input is pinned to the nearest bound, for example
        // 1.5 becomes 1.0 and -0.2 becomes 0.0.
        val validErrorSampleRate = errorSampleRate.coerceIn(0.0, 1.0)
        val validProfileSampleRate = profileSampleRate.coerceIn(0.0, 1.0)

        // Logs the clamped rates, not the raw arguments, so the output shows what the SDK actually
        // receives.
        AppLog.log("Sentry Initialization with")
        AppLog.log("                DSN: $dsn")
        AppLog.log("  Error Sample Rate: $validErrorSampleRate")
        AppLog.log("Profile Sample Rate: $validProfileSampleRate")
        AppLog.log("  Enable Screenshot: $enableScreenShot")
        AppLog.log("         Enable ANR: $enableAnr")
        AppLog.log(" Enable Performance: $enablePerformance")
        AppLog.log("      Enable Native: $enableNativeCrash")
        AppLog.log("  Enable Debug mode: $enableDebugMode")

        // The lambda fills in the options before the SDK starts, so every setting made in
        // configureOptions applies from the first event.
        SentryAndroid.init(context) {
            configureOptions(
                options = it,
                dsn = dsn,
                errorSampleRate = validErrorSampleRate,
                profileSampleRate = validProfileSampleRate,
                enableAnr = enableAnr,
                enablePerformance = enablePerformance,
                enableNativeCrash = enableNativeCrash,
                enableScreenShot = enableScreenShot,
                enableDebugMode = enableDebugMode,
                buildFlavor = buildFlavor,
            )
        }
    }

    companion object {
        private fun configureOptions(
            options: SentryAndroidOptions,
            dsn: String,
            errorSampleRate: Double,
            profileSampleRate: Double,
            enableAnr: Boolean,
            enablePerformance: Boolean,
            enableNativeCrash: Boolean,
            enableScreenShot: Boolean,
            enableDebugMode: Boolean,
            buildFlavor: String?,
        ) {
            options.dsn = dsn

            // Sampling
            options.sampleRate = errorSampleRate
            // Sets the fraction of profiled transactions, separate from sampleRate, which samples
            // error events.
            options.profilesSampleRate = profileSampleRate
            // Turns off the SDK's own reports about events it discarded.
            options.setSendClientReports(false)

            // ANR
            options.isAnrEnabled = enableAnr

            // Performance
            options.setEnablePerformanceV2(enablePerformance)

            // Native Crash
            options.isEnableNdk = enableNativeCrash

            // Screenshot
            options.setAttachScreenshot(enableScreenShot)

            // Debug
            options.isDebug = enableDebugMode
            // The build flavor becomes the Sentry environment; null passes no flavor through.
            options.environment = buildFlavor
            // The SDK runs this hook on each event before sending it; returning the event, rather
            // than null, keeps it.
            options.setBeforeSend(::maskClientIp)
        }

        // Replaces the client IP address on outgoing events with the loopback address
        private fun maskClientIp(event: SentryEvent, hint: Hint): SentryEvent {
            val request = event.user
            // Changes only events that already carry a user; those without one pass through
            // unchanged.
            request?.ipAddress = "127.0.0.1"
            return event
        }
    }
}
