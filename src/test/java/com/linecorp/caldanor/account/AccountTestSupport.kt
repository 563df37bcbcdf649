package com.linecorp.caldanor.account

import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.activity.SettingsActivity
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.HomePage.get
import com.linecorp.caldanor.home.HomePage.waitForText
import org.robolectric.Shadows.shadowOf
import app.sticker.R.string as SettingStrings

/** What the account tests share: the settings screen as the main page's settings button opens it. */
object Account {
    val app get() = HomePage.app
    val state get() = HomePage.state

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
            compose.waitForText(app.getString(SettingStrings.InfoMenu))
        }
    }
}
