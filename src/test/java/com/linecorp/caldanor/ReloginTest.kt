/*
 * Logs in through the login SDK's intents without any screen, then makes the test backend reject
 * the current access tokens and calls a seller endpoint. In one test the backend still allows
 * renewal, so the call succeeds with a new token. In the other test sign-in is refused as well, so
 * the call fails as unauthenticated, and the splash opened for relogin shows its message with no
 * account left.
 */
package com.linecorp.caldanor

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.network.ApiException
import com.linecorp.caldanor.activity.SplashActivity
import com.linecorp.linesdk.auth.LineLoginApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An expired access token is refreshed at the backend; a refused one ends in the relogin screen. */
@RunWith(RobolectricTestRunner::class)
class ReloginTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()
    private val state get() = TestCaldaNorApp.backend.state

    /**
     * Reads a login result straight from the login intent without launching it, and hands it to
     * the account manager, which must report success.
     */
    private fun logIn() = runBlocking {
        val channel = app.getString(res.R.string.line_channel_id)
        assertTrue(app.component.accountManager.creatorsMarketLogin(
            LineLoginApi.getLoginResultFromIntent(LineLoginApi.getLoginIntent(app, channel))))
    }

    @After
    fun resetBackend() = state.reset()

    @Test
    fun expiredAccessTokenIsRefreshedAndTheCallSucceeds() {
        logIn()
        val oldToken = app.component.accountManager.accessToken
        state.expireAccessTokens()

        runBlocking { app.component.suspendableCaldaNorService.getSeller(fallback = "true") }

        // Background calls of the start may refresh too; the app's token is one the backend accepts.
        assertNotEquals(oldToken, app.component.accountManager.accessToken)
        assertTrue(state.isAccessTokenValid(app.component.accountManager.accessToken))
    }

    @Test
    fun refusedRefreshEndsInTheReloginScreen() {
        logIn()
        state.expireAccessTokens()
        // With sign-in refused as well, the expired token cannot be renewed, so the call below has
        // no valid token to retry with.
        state.refuseSignIn = true

        val error = runCatching {
            runBlocking { app.component.suspendableCaldaNorService.getSeller(fallback = "true") }
        }.exceptionOrNull()
        // If the error is of another type or is null, the cast throws and the test fails as well.
        assertEquals(ApiException.ErrorKind.UNAUTHENTICATED, (error as ApiException).kind)

        // isForRelogin is the extra under which the splash is told to show the relogin message.
        val intent = Intent(app, SplashActivity::class.java).putExtra("isForRelogin", true)
        ActivityScenario.launch<SplashActivity>(intent).use {
            assertFalse(app.component.accountManager.isLoggedIn())
            compose.onNodeWithText(app.getString(caldanor.login.R.string.login_relogin_message)).assertExists()
        }
    }
}
