/*
 * Covers log-out from the settings and withdrawal through WithdrawalActivity. In both cases a
 * dialog's button repeats the label of the control that opened it, so the last matching node is
 * clicked. Account.startedActivities() is called once before each action with its result dropped,
 * and nextStartedActivity then waits for an intent started after that point. The tests check that
 * the backend and the local account state were cleared and that the splash is the next screen.
 */
package com.linecorp.caldanor.account

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.withdrawal.WithdrawalConstants
import com.linecorp.caldanor.account.Account.runUntil
import com.linecorp.caldanor.account.Account.state
import com.linecorp.caldanor.account.Account.tap
import com.linecorp.caldanor.account.Account.text
import com.linecorp.caldanor.account.Account.waitForText
import com.linecorp.caldanor.activity.SplashActivity
import com.linecorp.caldanor.activity.WithdrawalActivity
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.home.storedFolderNames
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.sticker.R.string as S

/** Log-out from the settings, and withdrawal (WithdrawalActivity, as the navigator opens it). */
@RunWith(RobolectricTestRunner::class)
class AccountClosingTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @After
    fun resetBackend() = state.reset()

    private val component get() = Account.app.component

    /**
     * Polls until an activity start is recorded and returns the last one; started is set inside
     * the condition, so the loop ends on the same intent it returns.
     */
    private fun nextStartedActivity(): Intent {
        var started: Intent? = null
        compose.runUntil { Account.startedActivities().lastOrNull()?.also { started = it } != null }
        return started!!
    }

    @Test
    fun logsOutAndShowsTheLoginScreen() {
        Account.openSettings(compose).use {
            // The token is read before log-out so that the backend's grant for it can be looked up
            // afterwards.
            val token = component.appPreferences.accessToken
            Account.startedActivities()
            compose.tap(text(S.CmnLogout))
            compose.waitForText(text(S.CmnTitleLogout))
            // Two nodes carry the log-out label, the settings row and the dialog's button; onLast
            // takes the dialog's.
            compose.onAllNodesWithText(text(S.CmnLogout)).onLast().performClick()
            val started = nextStartedActivity()
            // grantForAccessToken gives null for an unknown token, and !! then fails the test.
            assertTrue(state.grantForAccessToken(token)!!.revoked)
            assertFalse(component.lineApiClient.currentAccessToken.isSuccess)
            // An empty string, not null, is what the cleared stored token must read as.
            assertEquals("", component.appPreferences.accessToken)
            assertFalse(component.accountManager.isLoggedIn())
            assertEquals(SplashActivity::class.java.name, started.component!!.className)
            // Launching the intent the app started shows that it leads to the login screen.
            ActivityScenario.launch<SplashActivity>(started).use {
                compose.waitForText(text(caldanor.login.R.string.login_button_label))
            }
        }
    }

    /**
     * A seller is registered, logged in and given a folder named Cats, so the empty folder list at
     * the end shows the local data was wiped.
     */
    @Test
    @Config(qualifiers = "w400dp-h1200dp") // the whole checklist on the screen at once
    fun withdrawsAndStartsOver() {
        Account.registerSeller()
        HomePage.logIn()
        createFolder("Cats")
        // The intent is built by the route navigator, the same way the app builds it.
        val intent = component.routeNavigator.withdrawalIntentFactory.createWithdrawalIntent()
        ActivityScenario.launch<WithdrawalActivity>(intent).use {
            val confirmations = listOf(WithdrawalConstants.first, WithdrawalConstants.second, WithdrawalConstants.third,
                WithdrawalConstants.fourth, WithdrawalConstants.fifth, WithdrawalConstants.sixth)
            Account.startedActivities()
            // All six confirmations are tapped in order before the confirm button.
            confirmations.forEach { compose.tap(text(it)) }
            compose.tap(text(S.withdrawal_confirm_button))
            compose.waitForText(text(S.withdrawal_dialog_title))
            // The dialog's button shares the confirm label again, so the last match is taken.
            compose.onAllNodesWithText(text(S.withdrawal_confirm_button)).onLast().performClick()
            val started = nextStartedActivity()
            assertTrue(state.memberDeleted)
            // The extra is read with false as its default, so a missing extra fails the assertion.
            assertTrue(started.getBooleanExtra("isForStartOver", false))
            assertEquals(SplashActivity::class.java.name, started.component!!.className)
            assertEquals("", component.appPreferences.accessToken)
            assertEquals(emptyList<String>(), storedFolderNames())
        }
    }
}
