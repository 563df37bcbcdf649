/*
 * Implements UtsTracker by passing every call on to the Uts singleton, and most calls also write a
 * debug log line. init maps the phase string to a ReleaseChannel and gives Uts an
 * OkHttpNetworkClient that wraps the caller's client. Events are converted with toLogEvent before
 * they are logged.
 */
package analytics2

import analytics3.ReleaseChannel
import analytics3.Uts
import android.content.Context
import events.AppPauseEvent
import events.AppResumeEvent
import logging.Logger2
import okhttp3.OkHttpClient

class UtsTrackerImpl : UtsTracker {
    companion object

    /**
     * Matching is exact and case-sensitive: "beta" gives BETA and "release" gives RELEASE, while
     * anything else, such as "Beta" or "debug", gives LOCAL.
     */
    private fun String.toPhase() = when (this) {
        "beta" -> ReleaseChannel.BETA
        "release" -> ReleaseChannel.RELEASE
        else -> ReleaseChannel.LOCAL
    }

    override fun logEvent(utsEvent: AnalyticsEvent) {
        Uts.logEvent(utsEvent.toLogEvent())
        Logger2.debug("UTSTrackingLogger: log utsEvent=$utsEvent")
    }

    override fun setRegion(region: String) {
        Uts.setRegion(region)
        Logger2.debug("UTSTrackingLogger: setRegion=$region")
    }

    /**
     * Only clearMid is called here, so the region set through setRegion is not touched.
     */
    override fun reset() {
        Uts.clearMid()
    }

    override fun init(
        context: Context,
        appBuildVersion: String,
        appPhase: String,
        okHttpClient: OkHttpClient,
    ) {
        val utsPhase = appPhase.toPhase()
        Logger2.debug(
            "UTSTrackingLogger: init with appBuildVersion=$appBuildVersion, appPhase=$appPhase" +
                ", utsPhase=$utsPhase",
        )
        Uts.init(
            context,
            "YOUR_SERVICE_ID",
            "YOUR_APP_ID",
            appBuildVersion,
            appPhase,
            utsPhase,
            "",
            OkHttpNetworkClient(okHttpClient),
            null,
        )
    }

    /**
     * Sends an AppResumeEvent whose builder sets no fields; onBackground does the same with
     * AppPauseEvent.
     */
    override fun onForeground() {
        Uts.logEvent(AppResumeEvent.Builder().build())
        Logger2.debug("UTSTrackingLogger: onMoveToForeground")
    }

    override fun onBackground() {
        Uts.logEvent(AppPauseEvent.Builder().build())
        Logger2.debug("UTSTrackingLogger: onMoveToBackground")
    }

    override fun setMid(mid: String) {
        Uts.setMid(mid)
    }
}
