/*
 * Tracking contract: setup through init with context, build version, phase and HTTP client; event
 * logging; region and mid; foreground and background hooks.
 */
package analytics2

import android.content.Context
import okhttp3.OkHttpClient

interface UtsTracker {
    fun logEvent(utsEvent: AnalyticsEvent)
    fun setRegion(region: String)
    fun reset()
    fun init(
        context: Context,
        appBuildVersion: String,
        appPhase: String,
        okHttpClient: OkHttpClient,
    )

    fun onForeground()
    fun onBackground()
    fun setMid(mid: String)
}
