package com.linecorp.caldanor.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.config.BuildConfig
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.model.Font
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.activity.SettingsActivity
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.HomePage.get
import org.robolectric.Shadows.shadowOf
import app.sticker.R.string as SettingStrings

/** What the account tests share: the settings screen as the main page's settings button opens it. */
object Account {
    val app get() = HomePage.app
    val state get() = HomePage.state

    fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** A registered seller at the backend, individual, living in [country], with an English creator name. */
    fun registerSeller(country: String = "TH") {
        state.residenceCountries += state.objs("""[{"code":"TH","name":"Thailand","tel":"66"},{"code":"JP","name":"Japan","tel":"81"}]""")
        state.seller = state.obj("""{"id":7,"corporate_structure":"individual","company_base_name":"Sam Shop",
            "country_or_region":"$country","staff_name":"Sam","staff_email":"sam@example.com","can_edit":true}""")
        state.authorNames += state.obj("""{"language":"en","name":"Sam","can_edit":true}""")
    }

    /** A font at the backend (with a licence file), downloaded through the app's own font repository. */
    fun downloadFont(): Font {
        val base = BuildConfig.API_BASE_URL
        state.putFile("fonts/1.ttf", ByteArray(2048) { it.toByte() })
        state.putFile("fonts/1.txt", "Round font licence".toByteArray())
        state.fonts += state.obj("""{"id":1,"name":"Round","size":2048,"sortOrder":1,"dataUrl":"${base}files/fonts/1.ttf",
            "previewUrl":"${base}files/fonts/1.png","provider":[{"language":"en","name":"Type Co"}],
            "licenseUrl":"${base}files/fonts/1.txt"}""")
        val fonts = app.component.fontRepository
        return onMain { fonts.getFonts().single().also { fonts.downloadFont(it) } }
    }

    /** The first web view the activity shows, if any. */
    fun webView(activity: Activity): WebView? =
        generateSequence(listOf<View>(activity.window.decorView)) { views ->
            views.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null }
        }.flatten().filterIsInstance<WebView>().firstOrNull()

    /** Logs in, taps the main page's settings button and starts the screen it asks for. */
    fun openSettings(compose: ComposeTestRule): ActivityScenario<SettingsActivity> {
        HomePage.logIn()
        HomePage.quietPopups()
        val intent: Intent = HomePage.launch(HomePage.navigator.tabIntentFactory.newIntent()).use { page ->
            while (page.get { shadowOf(it).nextStartedActivity } != null) Unit
            compose.onNodeWithTag("SettingsIcon").performClick()
            page.get { shadowOf(it).nextStartedActivity }
        }
        return ActivityScenario.launch<SettingsActivity>(intent).also {
            compose.waitForText(text(SettingStrings.InfoMenu))
        }
    }

    /**
     * Runs the screens (the compose clock, frame by frame, and the main looper) until [condition]
     * holds. The rule's dispatcher is a test dispatcher, so that what the view models send from
     * their own threads is handled on the main thread, as on a device.
     */
    fun ComposeTestRule.runUntil(condition: () -> Boolean) = waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    fun ComposeTestRule.waitForText(text: String) = runUntil { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Taps the node showing [text] and lets the screen settle. A row below the screen's edge is
     * clicked through its action: scrolling to the last rows of a short screen never ends here.
     */
    fun ComposeTestRule.tap(text: String) {
        waitForText(text)
        val node = onNodeWithText(text)
        if (runCatching { node.assertIsDisplayed() }.isSuccess) node.performClick() else node.performSemanticsAction(SemanticsActions.OnClick)
        waitForIdle()
    }

    fun <A : ComponentActivity> ActivityScenario<A>.pressBack() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Types [value] into the text editor screen and taps its done button. */
    fun <A : Activity> ComposeTestRule.enterText(scenario: ActivityScenario<A>, value: String, submit: Boolean = true) {
        runUntil { var found = false; scenario.onActivity { found = it.findViewById<EditText>(resource.R.id.sticon_group_title_edit_text) != null }; found }
        scenario.onActivity { it.findViewById<EditText>(resource.R.id.sticon_group_title_edit_text)!!.setText(value) }
        waitForIdle()
        if (submit) tap("入力")
    }

    /** The screens the app was asked to start since the last call, oldest first. */
    fun startedActivities(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()
}
