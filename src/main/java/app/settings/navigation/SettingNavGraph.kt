/*
 * Hosts the settings section's navigation graph, starting at settingRoute and registering each
 * settings destination on one shared controller. Forward navigation enters from the start edge and
 * exits toward it, while returning enters from the end edge.
 */
package app.settings.navigation

import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.animation.enterFromEnd
import app.animation.enterFromStart
import app.animation.exitToStart
import app.imageutil.LanGateway
import app.caldanor.routing.RouteNavigator
import analytics2.AnalyticsEvent
import font.FontStorage

@Composable
fun SettingNavGraph(
    logEvent: (AnalyticsEvent) -> Unit,
    lanUtil: LanGateway,
    fontFileManager: FontStorage,
    navigator: RouteNavigator,
    onLanInfoPageFinished: (WebView, String) -> Unit,
    navController: NavHostController = rememberNavController(),
    visible: Boolean = false,
) {
    // No popExitTransition is given, so popping uses the NavHost default for the leaving screen.
    NavHost(
        navController = navController,
        startDestination = settingRoute,
        enterTransition = { enterFromStart() },
        exitTransition = { exitToStart() },
        popEnterTransition = { enterFromEnd() },
    ) {
        // visible is passed only to the settings screen, while logEvent goes to the destinations
        // that report analytics.
        settingScreen(navController, logEvent, lanUtil, navigator, visible)
        myInformationNavigation(navController, logEvent)
        addAboutAppNavigation(navController, onLanInfoPageFinished)
        addEditAuthorNameGraph(
            navController
        )
        addFontDownloadManagementNavigation(
            navController,
            fontFileManager,
            logEvent,
        )
        obdeNexDownloadManagementScreen(
            logEvent,
        )
    }
}
