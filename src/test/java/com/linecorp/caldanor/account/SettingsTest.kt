package com.linecorp.caldanor.account

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.linecorp.caldanor.account.Account.pressBack
import com.linecorp.caldanor.account.Account.tap
import com.linecorp.caldanor.account.Account.text
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.account.Account.waitForText
import com.linecorp.caldanor.account.Account.runUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.sticker.R.string as S

/** The settings screen: each item opens its screen, and the guide items their pages. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun resetBackend() = Account.state.reset()

    @Test
    fun eachItemOpensItsScreen() {
        Account.registerSeller()
        Account.openSettings(compose).use { settings ->
            for ((item, screenText) in listOf(
                S.InfoMenu to text(S.userinfo_general_title),
                S.CmnAuthorName to text(S.editAuthorNameTitle),
                S.CmnObdeNexManage to text(S.obdeNexDownloadManagementTitle),
                S.CmnFontManage to text(S.font_download_management_title),
                S.CopyRight to text(S.android_qusetion_aboutapp_settings_title),
            )) {
                compose.tap(text(item))
                compose.waitForText(screenText)
                settings.pressBack()
                compose.waitForText(text(S.CmnLogout))
            }
        }
    }

}
