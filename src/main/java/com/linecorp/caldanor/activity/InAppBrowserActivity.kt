/*
 * Shows an in-app browser screen in Compose for a URI taken from the launching intent, optionally
 * sending the stored access token as a Bearer Authorization header. onCreate styles the system
 * bars, then sets content that builds UiState from the intent extras and headers and hands it to
 * InAppBrowserScreen with close, external-open and URL-override callbacks. Navigation to hosts
 * outside a fixed list goes to an ACTION_VIEW intent instead.
 */
package com.linecorp.caldanor.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import app.extension.applySystemBarStyle
import app.extension.startActivitySafely
import app.prefs.AppPreferences
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import caldanor.compose.ui.InAppBrowserScreen

@AndroidEntryPoint
class InAppBrowserActivity : InAppBrowserHiltActivity() {
    @Inject
    lateinit var userPreference: AppPreferences

    private val initialUri: Uri by IntentExtraDelegate<Uri>("Uri")
    private val fixedTitleText: String? by IntentExtraDelegate<String?>("titleText")
    private val shouldAddLcmAccessTokenToHttpHeader: Boolean by IntentExtraDelegate<Boolean>("shouldAddLcmAccessTokenToHttpHeader")

    private val allowedHosts: List<String> = listOf(
        "creator.line.me",
        "creator.line-rc.me",
        "creator.line-beta.me",
        "access.line.me",
        "access.line-beta.me"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(isLightTheme = false)
        super.onCreate(savedInstanceState)
        setComposeView()
    }

    private fun setComposeView() {
        setContent {
            // Headers are built inside the setContent lambda, so the token is read when the
            // content composes, not in onCreate.
            val additionalHttpHeader = buildHeaders(shouldAddLcmAccessTokenToHttpHeader)
            val uiState = UiState(
                initiateUri = initialUri,
                fixedTitleText = fixedTitleText,
                additionalHttpHeader = additionalHttpHeader
            )

            InAppBrowserScreen(
                uiState = uiState,
                onCloseClick = ::finish,
                onOpenUriInExternalBrowserClick = ::openUriInExternalBrowser,
                shouldOverrideUrlLoading = ::shouldOverrideUrlLoading
            )
        }
    }

    private fun buildHeaders(shouldAddLcmAccessToken: Boolean): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        if (shouldAddLcmAccessToken) {
            // An empty token maps to null, so no header is added; a token "abc" becomes "Bearer
            // abc".
            val bearerToken =
                userPreference.accessToken.takeIf { it.isNotEmpty() }?.let { "Bearer $it" }
            if (bearerToken != null) {
                headers["Authorization"] = bearerToken
            }
        }
        // Empty when the flag is false or no token is stored.
        return headers
    }

    private fun openUriInExternalBrowser(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivitySafely(intent)
    }

    // Hosts outside the list are handed to the external browser instead of loading in place.
    private fun shouldOverrideUrlLoading(uri: Uri): Boolean {
        // Matching is exact string membership, so a subdomain of a listed host does not match; a
        // null host becomes "" and is sent to the external browser.
        if ((uri.host ?: "") in allowedHosts) {
            return false
        }

        openUriInExternalBrowser(uri)
        return true
    }

    data class UiState(
        val initiateUri: Uri,
        val fixedTitleText: String?,
        val additionalHttpHeader: Map<String, String>
    )
}
