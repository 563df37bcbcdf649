package com.linecorp.caldanor.account

import android.util.Base64
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.account.Account.pressBack
import com.linecorp.caldanor.account.Account.runUntil
import com.linecorp.caldanor.account.Account.state
import com.linecorp.caldanor.account.Account.tap
import com.linecorp.caldanor.account.Account.text
import com.linecorp.caldanor.account.Account.waitForText
import jp.quatenex.common.android.notice.LineNotice
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.sticker.R.string as S

/** About the app: versions, terms, privacy policy, licences and font licences; the contact form's details. */
@RunWith(RobolectricTestRunner::class)
class AboutAppTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @After
    fun reset() {
        state.reset()
        // setAppInfo(null) removes the version set by the first test so it cannot carry over into
        // later tests.
        LineNotice.setAppInfo(null)
    }

    /**
     * Matches the text anywhere inside a node, for licence texts that sit within a longer string.
     */
    private fun waitForSubstring(text: String) =
        compose.runUntil { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun readsVersionsTermsPolicyAndLicences() {
        LineNotice.setAppInfo(AppInfoData("2.1.0"))
        // Gives the font page a font to list, so its row and licence icon exist.
        Account.downloadFont()
        Account.openSettings(compose).use { settings ->
            compose.tap(text(S.CopyRight))
            compose.waitForText("1.0.0")
            compose.waitForText("2.1.0")
            for ((page, document) in listOf(S.termsOfUseTitle to "terms_of_use", S.privacyPolicyTitle to "privacy_policy")) {
                compose.tap(text(page))
                compose.runUntil {
                    var url: String? = null
                    // The WebView is looked up inside onActivity and may still be absent; a null
                    // URL becomes an empty string and fails the check, so polling goes on.
                    settings.onActivity { url = Account.webView(it)?.let { view -> shadowOf(view).lastLoadedUrl } }
                    url.orEmpty().let { it.contains("board/terms/") && it.endsWith("/$document") }
                }
                // Back returns to the about page for the next document.
                settings.pressBack()
            }
            compose.tap(text(S.license_title))
            waitForSubstring("Apache License 2.0")
            settings.pressBack()
            // The second back leaves the about page for the settings, where the font management
            // entry is.
            settings.pressBack()
            compose.tap(text(S.CmnFontManage))
            // The font row's licence icon: a button inside the row.
            compose.runUntil { compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasClickAction())).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasClickAction())).onFirst().performClick()
            waitForSubstring("Round font licence")
        }
    }

    @Test
    fun contactFormGetsTheUsersDetails() {
        Account.openSettings(compose).use { settings ->
            compose.tap(text(S.CopyRight))
            compose.tap(text(S.termsOfUseTitle))
            var script = ""
            compose.runUntil {
                settings.onActivity {
                    val webView = Account.webView(it) ?: return@onActivity
                    // onPageFinished is called only while the last URL is not yet a javascript:
                    // one, so later polls do not trigger the page finish again.
                    if (!shadowOf(webView).lastLoadedUrl.orEmpty().startsWith("javascript:")) {
                        shadowOf(webView).webViewClient.onPageFinished(webView, "https://contact.support.example/form")
                    }
                    script = shadowOf(webView).lastLoadedUrl.orEmpty()
                }
                script.startsWith("javascript:")
            }
            // The value argument sits between 'value',' and the next quote; it is Base64 text that
            // decodes into tab-separated details.
            val details = String(Base64.decode(script.substringAfter("'value','").substringBefore("'"), Base64.DEFAULT))
            // The details must begin with the user's name followed by a tab and carry 1.0.0
            // between tabs; the decoded text is the assertion's message.
            assertTrue(details, details.startsWith("Stand-in user\t") && details.contains("\t1.0.0\t"))
        }
    }
}
