package com.linecorp.caldanor.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import animation.enterFromEnd
import animation.enterFromStart
import animation.exitToStart
import dagger.hilt.android.AndroidEntryPoint
import extension.applySystemBarStyle
import javax.inject.Inject
import navigation.getNavigationRoute
import navigation.myInformationScreen
import tracking.TrackingUtil

@AndroidEntryPoint
class MyInformationActivity : ComponentActivity() {

    @Inject
    lateinit var trackingUtil: TrackingUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(darkIcons = true)

        super.onCreate(savedInstanceState)

        setContent {
            // The same controller is kept across recompositions, so back-stack state survives
            // recomposition.
            val navController = rememberNavController()
            // A missing extra reads as false, so edit mode starts only when the caller sets it.
            val shouldAutomaticallyEnterEditMode = intent.getBooleanExtra("shouldAutomaticallyEnterEditMode", false)

            NavHost(
                navController = navController,
                startDestination = getNavigationRoute(),
                enterTransition = { enterFromStart() },
                exitTransition = { exitToStart() },
                popEnterTransition = { enterFromEnd() }
            ) {
                myInformationScreen(
                    navController = navController,
                    trackingUtil = trackingUtil::log,
                    shouldAutomaticallyEnterEditMode = shouldAutomaticallyEnterEditMode,
                    onFinishActivity = ::finish
                )
            }
        }
    }
}
