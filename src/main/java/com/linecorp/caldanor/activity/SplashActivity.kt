/*
 * Decides where a launch goes. Intent extras are checked in order: start over re-checks the
 * account, relogin clears account and general data and shows the login menu in relogin mode, and
 * bring-to-front just finishes. Otherwise, a default task with two or more activities finishes
 * unless the permission controller is on top; every other case checks the account. A logged-in
 * user who agreed to terms follows the intent's redirect if one applies, else opens the tab
 * screen, and the splash finishes; anyone else gets the login menu hosted here.
 */
package com.linecorp.caldanor.activity

import android.content.Intent
import android.os.Bundle
import app.extension.applySystemBarStyle
import app.extension.replaceFragment
import app.fragment.setFragmentContainer
import app.imageutil.getOptionsBundle
import app.lifecycle.GeneralDataManager
import app.prefs.AppPreferences
import app.text.source.AccountManager
import app.caldanor.routing.RouteNavigator
import app.caldanor.routing.TaskInspector
import app.caldanor.routing.TaskType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import logging.Logger2
import caldanor.fragment.LoginMenuFragment

@AndroidEntryPoint
class SplashActivity : SplashHiltActivity() {

    @Inject
    lateinit var navigator: RouteNavigator

    @Inject
    lateinit var appTaskInfoProvider: TaskInspector

    @Inject
    lateinit var userPreference: AppPreferences

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var generalDataManager: GeneralDataManager

    private val isForRelogin: Boolean? by IntentExtraDelegate("isForRelogin")

    private val isForStartOver: Boolean? by IntentExtraDelegate("isForStartOver")

    private val isForBringTaskToFront: Boolean? by IntentExtraDelegate("isForBringTaskToFront")

    private val hasMultipleAppTasks: Boolean
        get() = appTaskInfoProvider.countActivities(TaskType.DEFAULT_TASK) >= 2

    private val isPermissionControllerOnTop: Boolean
        get() {
            val activity = appTaskInfoProvider.findAppTask(TaskType.DEFAULT_TASK)
                ?.taskInfo
                ?.topActivity
            // A null at any step of the lookup compares unequal, so a missing task or top activity
            // yields false.
            return activity?.packageName == "com.google.android.permissioncontroller"
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(true)
        super.onCreate(savedInstanceState)
        // Recorded before any branch, so every launch updates it, including ones that finish at
        // once.
        userPreference.lastLaunchTimestamp = System.currentTimeMillis()

        if (isForStartOver == true) {
            checkAccountAndNavigate()
            return
        }
        if (isForRelogin == true) {
            clearAccountState()
            navigateToRelogin()
            return
        }

        if (isForBringTaskToFront == true) {
            finish()
            return
        }

        // With multiple tasks and the controller on top, the else branch checks the account. With
        // multiple tasks and no controller on top, it finishes. With a single task, it checks the
        // account whatever is on top.
        if (!hasMultipleAppTasks || !isPermissionControllerOnTop) {
            if (hasMultipleAppTasks) {
                finish()
                return
            }
            checkAccountAndNavigate()
        } else {
            checkAccountAndNavigate()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls, such as the one in handleIntentNavigation, then return this new
        // intent.
        setIntent(intent)
    }

    private fun checkAccountAndNavigate() {
        if (accountManager.isLoggedIn() && userPreference.isAgreedToTerms) {
            navigateAfterLogin()
        } else {
            navigateToLogin(false)
        }
    }

    private fun clearAccountState() {
        accountManager.clearLocalData()
        generalDataManager.clear()
    }

    private fun navigateAfterLogin() {
        Logger2.log("continue navigate after logged in")
        if (handleIntentNavigation()) {
            finish()
            return
        }
        Logger2.log("not re-login, finish current activity and go to the main screen")
        startActivity(navigator.tabIntentFactory.newIntent(), getOptionsBundle())
        finish()
    }


    private fun navigateToRelogin() {
        navigateToLogin(true)
    }

    private fun navigateToLogin(isShownForRelogin: Boolean) {
        setFragmentContainer()
        replaceFragment(LoginMenuFragment.newInstance(isShownForRelogin))
    }

    private fun handleIntentNavigation() = navigator.redirectIfRouted(this, intent) {}

}
