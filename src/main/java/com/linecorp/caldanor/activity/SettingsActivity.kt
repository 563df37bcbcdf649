/*
 * Shows the settings screens as a Compose navigation graph. It passes the injected navigator, font
 * storage and lanUtil into SettingNavGraph, with analytics events going straight to the tracker's
 * logEvent. When a page in the graph finishes loading, onPageFinished checks whether it is a
 * contact URL and, if so, calls csFormUtil.embedLineInfo on that WebView in a coroutine tied to
 * the activity lifecycle.
 */
package com.linecorp.caldanor.activity

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.rememberNavController
import analytics.AnalyticsTracker
import app.extension.applySystemBarStyle
import app.imageutil.CsFormUtil
import app.imageutil.LanGateway
import app.settings.navigation.SettingNavGraph
import app.caldanor.routing.RouteNavigator
import dagger.hilt.android.AndroidEntryPoint
import font.FontStorage
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SettingsActivity : SettingsHiltActivity() {

    @Inject
    lateinit var navigator: RouteNavigator

    @Inject
    lateinit var fontFileManager: FontStorage

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    @Inject
    lateinit var lanUtil: LanGateway

    @Inject
    lateinit var csFormUtil: CsFormUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(true)
        super.onCreate(savedInstanceState)
        val activity = this
        setContent {
            val navController = rememberNavController()
            val trackingUtil = activity.trackingUtil
            // Keying remember on the tracker keeps the same function reference across
            // recompositions, so SettingNavGraph receives a stable lambda.
            val onTrackingEvent = remember(trackingUtil) { trackingUtil::logEvent }
            SettingNavGraph(
                logEvent = onTrackingEvent,
                lanUtil = activity.lanUtil,
                fontFileManager = activity.fontFileManager,
                navigator = activity.navigator,
                onLanInfoPageFinished = remember(activity) { activity::onPageFinished },
                navController = navController,
                visible = false
            )
        }
    }

    private fun onPageFinished(view: WebView, url: String) {
        if (csFormUtil.isContactUrl(url)) {
            lifecycleScope.launch {
                csFormUtil.embedLineInfo(view)
            }
        }
    }

}
