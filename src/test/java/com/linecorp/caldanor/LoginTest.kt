/*
 * Drives the log-in from the splash screen's button through the terms dialog to LoginActivity. It
 * answers LoginActivity's own sign-in request with an OK result, then checks that the account
 * manager holds the token the test backend also holds. Finally it checks that a new splash goes
 * straight to the tab screen. Activities started for a result are not run by Robolectric, so each
 * hop is taken from the shadow's recorded intent and launched or answered by hand.
 */
package com.linecorp.caldanor

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.linecorp.caldanor.activity.LoginActivity
import com.linecorp.caldanor.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Log in from the login screen: sign-in stand-in, token exchange at the backend, account kept. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val compose = createAndroidComposeRule<SplashActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()

    @After
    fun resetBackend() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun logInKeepsAccountAndSplashGoesToTabScreen() {
        compose.onNodeWithText(app.getString(caldanor.login.R.string.login_button_label)).performClick()
        // The terms come first; agreeing goes on to the log-in.
        compose.onNodeWithText("OK").performClick()
        compose.waitForIdle()
        val loginRequest = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, loginRequest.intent.component?.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, loginRequest.intent).setup().get()
        val signIn = shadowOf(login).nextStartedActivityForResult
        // The sign-in request's own intent is handed back as the result data.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent)
        // The result is handled asynchronously, so the main looper is idled until the activity
        // finishes or 10 s pass.
        waitUntil { login.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(app.component.accountManager.isLoggedIn())
        assertEquals(app.component.accountManager.accessToken, TestCaldaNorApp.backend.state.currentAccessToken)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With an account kept, the splash must start the tab screen's intent and finish itself.
        assertEquals(app.component.routeNavigator.tabIntentFactory.newIntent().component,
            shadowOf(splash).nextStartedActivity.component)
        assertTrue(splash.isFinishing)
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper between checks; the final
     * assertTrue fails the test if the condition never held.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }
}
