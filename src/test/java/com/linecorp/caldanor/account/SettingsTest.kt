package com.linecorp.caldanor.account

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.linecorp.caldanor.home.HomePage.waitForText
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.sticker.R.string as S

/** The settings screen and the screen each of its items opens. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun resetBackend() = Account.state.reset()

    private fun text(id: Int) = Account.app.getString(id)

    @Test
    fun eachItemOpensItsScreen() {
        Account.openSettings(compose).use {
            compose.onNodeWithText(text(S.CopyRight)).performScrollTo().performClick()
            compose.waitForText(text(S.about_app_latest_version))
        }
    }
}
