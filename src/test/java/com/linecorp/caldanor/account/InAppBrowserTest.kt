/*
 * Checks that InAppBrowserActivity sends the access token as a bearer header to a host from its
 * allowedHosts list. It also checks that links to other hosts are handed to an outside ACTION_VIEW
 * intent. The allowed host is read by reflection, so the test follows whatever list the activity
 * holds. Web intents come from the app's route navigator, and each launch idles before any check.
 */
package com.linecorp.caldanor.account

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.activity.InAppBrowserActivity
import com.linecorp.caldanor.home.HomePage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The in-app browser: the page loads with the access token; other hosts go to the outside browser. */
@RunWith(RobolectricTestRunner::class)
class InAppBrowserTest {
    @After
    fun resetBackend() = Account.state.reset()

    private val navigator get() = Account.app.component.routeNavigator

    private fun open(uri: String) = ActivityScenario.launch<InAppBrowserActivity>(
        navigator.webIntentFactory.createWebIntent(Uri.parse(uri), "Guide", true)).also { HomePage.idle(200) }

    @Test
    fun accessTokenGoesOnlyToTheHostsTheCodeAllows() {
        HomePage.logIn()
        // The hosts the browser keeps pages of, as the activity lists them.
        var host = ""
        // This first launch only provides an activity instance whose private field can be read;
        // the URI itself does not matter here.
        open("https://other.example/").use { browser ->
            browser.onActivity {
                val field = InAppBrowserActivity::class.java.getDeclaredField("allowedHosts").apply { isAccessible = true }
                // Only the first allowed host is used for the checks below.
                host = (field.get(it) as List<*>).first() as String
            }
        }
        open("https://$host/guide").use { browser ->
            browser.onActivity { activity ->
                val webView = shadowOf(Account.webView(activity)!!)
                assertEquals("https://$host/guide", webView.lastLoadedUrl)
                // The header must be "Bearer " followed by the token stored in preferences.
                assertEquals("Bearer ${Account.app.component.appPreferences.accessToken}",
                    webView.lastAdditionalHttpHeaders["Authorization"])
                // A link to another host leaves the app's browser (and its header) for the outside one.
                Account.startedActivities()
                // true means the web view does not load the link itself; the activity starts an
                // outside intent instead.
                assertTrue(webView.webViewClient.shouldOverrideUrlLoading(Account.webView(activity)!!, "https://other.example/page"))
                val outside = Account.startedActivities().single()
                assertEquals(Intent.ACTION_VIEW, outside.action)
                assertEquals("https://other.example/page", outside.dataString)
                // false: a link on the allowed host stays inside the web view, without a new
                // intent.
                assertFalse(webView.webViewClient.shouldOverrideUrlLoading(Account.webView(activity)!!, "https://$host/next"))
            }
        }
    }
}
