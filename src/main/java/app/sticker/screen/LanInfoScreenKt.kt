/*
 * Shows a page inside a WebView below a white app bar that has a back button and a title taken
 * from a string resource. The WebView is built once per composition with JavaScript on. Its client
 * sends each page start back to the screen, which records whether the view has history, and passes
 * each page finish on to the caller with the view and URL. While that flag is true, system back
 * walks the page history instead of leaving the screen.
 */
package app.sticker.screen

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.SafeWebView

@Composable
fun LanInfoScreen(
    lanInfoUrl: String,
    titleRes: Int,
    onBackClick: () -> Unit,
    onPageFinished: (WebView, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Starts false, so back is not intercepted until a page start has reported history.
    var canGoBack by remember { mutableStateOf(false) }
    // One WebView per composition, so its history outlives later passes. Its page-start callback
    // copies view.canGoBack() into canGoBack.
    val webView = remember { createLanInfoWebView(context, { canGoBack = it.canGoBack() }, onPageFinished) }
    // The scaffold paddings keep the view below the app bar. The factory hands back the remembered
    // view rather than a new one, and update asks it to load lanInfoUrl.
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier,
        topBar = {
            LcsAppBar(
                modifier = Modifier.fillMaxWidth(),
                backgroundColor = Color.White,
                navigationIcon = { LcsAppBarBackButton(onClick = onBackClick) },
                title = { Text(stringResource(titleRes)) },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
    ) { paddings ->
        SafeWebView(
            modifier = Modifier.padding(paddings).fillMaxSize(),
            factory = { webView },
            update = { loadUrl(lanInfoUrl) },
        )
    }
    // Back steps through that view's history while it has one.
    BackHandler(enabled = canGoBack) { webView.goBack() }
}

/**
 * Builds a view with JavaScript enabled and a client whose start and finish callbacks call
 * onStarted and onFinished. The lint suppression covers the JavaScript setting.
 */
@SuppressLint("SetJavaScriptEnabled")
private fun createLanInfoWebView(
    context: Context,
    onStarted: (WebView) -> Unit,
    onFinished: (WebView, String) -> Unit
): WebView {
    val webView: WebView = WebView(context)
    val settings: WebSettings = webView.getSettings()
    settings.setJavaScriptEnabled(true)
    webView.setWebViewClient(object : WebViewClient() {
        override
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // A null view is skipped, so onStarted only ever gets a real view.
            if (view != null) {
                onStarted.invoke(view)
            }
        }

        override
        fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            onFinished.invoke(view, url)
        }
    })
    return webView
}
