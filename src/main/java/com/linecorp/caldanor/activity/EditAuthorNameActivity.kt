/*
 * Hosts the edit-author-name Compose navigation graph in an activity with a light system bar
 * style. The style is applied before super.onCreate, and then a NavHost starts at
 * editAuthorNameGraphRoute. Screens that open enter from the start edge, screens that leave exit
 * to the end, and screens uncovered by a pop enter from the end.
 */
package com.linecorp.caldanor.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.animation.enterFromEnd
import app.animation.enterFromStart
import app.animation.exitToEnd
import app.extension.applySystemBarStyle
import app.settings.navigation.addEditAuthorNameGraph
import app.settings.navigation.editAuthorNameGraphRoute

class EditAuthorNameActivity : ComposeBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(isLightTheme = true)
        super.onCreate(savedInstanceState)

        // This captured reference lets the graph builder pass this activity's finish, so backing
        // out of the graph's start destination closes the activity.
        val activity = this@EditAuthorNameActivity
        setContent {
            val navController = rememberNavController()

            NavHost(
                navController = navController,
                startDestination = editAuthorNameGraphRoute,
                enterTransition = { enterFromStart() },
                exitTransition = { exitToEnd() },
                popEnterTransition = { enterFromEnd() },
                builder = {
                    addEditAuthorNameGraph(
                        navHostController = navController,
                        startDestinationOnBack = activity::finish
                    )
                }
            )
        }
    }
}
