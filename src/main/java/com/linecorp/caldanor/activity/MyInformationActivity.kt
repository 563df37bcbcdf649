/*
 * Hosts the my-information screens in a Compose navigation graph after styling the system bars for
 * a light theme. The injected tracker supplies the graph's event logging, and an intent flag
 * decides whether the graph opens in edit mode. The activity's finish is handed in as the back
 * action for the start destination.
 */
package com.linecorp.caldanor.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import analytics.AnalyticsTracker
import app.animation.enterFromEnd
import app.animation.enterFromStart
import app.animation.exitToStart
import app.extension.applySystemBarStyle
import app.settings.navigation.myInformationNavigation
import app.settings.navigation.myInformationNavigationRoute
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MyInformationActivity : MyInformationHiltActivity() {

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(isLightTheme = true)

        // Hilt injects trackingUtil during this call, so it can only be read afterwards, as the
        // setContent lambda does.
        super.onCreate(savedInstanceState)

        setContent {
            val navController = rememberNavController()
            // A missing extra reads as false.
            val shouldAutomaticallyEnterEditMode = intent.getBooleanExtra("shouldAutomaticallyEnterEditMode", false)

            NavHost(
                navController = navController,
                startDestination = myInformationNavigationRoute,
                enterTransition = { enterFromStart() },
                exitTransition = { exitToStart() },
                popEnterTransition = { enterFromEnd() }
            ) {
                myInformationNavigation(
                    navHostController = navController,
                    logEvent = trackingUtil::logEvent,
                    defaultOpenInEditMode = shouldAutomaticallyEnterEditMode,
                    startDestinationOnBack = ::finish
                )
            }
        }
    }
}
