package com.linecorp.caldanor.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import animation.enterFromEnd
import animation.enterFromStart
import animation.exitToEnd
import extension.applySystemBarStyle
import app.settings.navigation.EditAuthorNameScreenNavigation

/**
 * Hosts the single author-name graph. Closing finishes the activity instead of popping a back
 * stack.
 */
class EditAuthorNameActivity : ComposeBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(this, lightStatusBar = true)
        super.onCreate(savedInstanceState)

        val activity = this@EditAuthorNameActivity
        setContent {
            val navController = rememberNavController()

            // No popExitTransition is given, so back navigation uses the NavHost default for that
            // step.
            NavHost(
                navController = navController,
                startDestination = EditAuthorNameScreenNavigation.navigationRoute,
                enterTransition = { enterFromStart() },
                exitTransition = { exitToEnd() },
                popEnterTransition = { enterFromEnd() },
                builder = {
                    EditAuthorNameScreenNavigation.addEditAuthorNameGraph(
                        builder = this,
                        navController = navController,
                        onClickClose = activity::finish
                    )
                }
            )
        }
    }
}
