/*
 * Renders a full-screen browser: a top bar with close, title and open-externally actions over a
 * WebView that loads the URI and extra headers from UiState. One configured WebView is built by
 * createBrowserWebView and remembered for the composition. Its client feeds page events back into
 * Compose state: page start updates whether back navigation is possible, and page finish sets the
 * title unless a fixed title is given. Link handling is delegated to the caller's
 * shouldOverrideUrlLoading. The system back key walks WebView history while it can go back, and
 * preview mode shows a placeholder instead of the WebView.
 */
package caldanor.compose.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.PaletteColors.backgroundSecondary as ScreenBackgroundColor
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarIconButton
import app.ui.component.SafeWebView
import com.linecorp.caldanor.activity.InAppBrowserActivity.UiState
import caldanor.design.R as DesignR

@Composable
fun InAppBrowserScreen(
    uiState: UiState,
    onCloseClick: () -> Unit,
    onOpenUriInExternalBrowserClick: (Uri) -> Unit,
    shouldOverrideUrlLoading: (Uri) -> Boolean,
    scaffoldState: ScaffoldState = rememberScaffoldState()
) {
    val isInspectionMode = LocalInspectionMode.current
    val context = LocalContext.current
    // The title starts as the fixed title, or empty when that is null or empty; remember has no
    // keys, so later changes to fixedTitleText do not reset it.
    var title by remember {
        mutableStateOf(
            uiState.fixedTitleText?.takeIf { it.isNotEmpty() } ?: ""
        )
    }
    // Stays false until the first page start reports history, and decides whether BackHandler
    // intercepts back presses.
    var canGoBack by remember { mutableStateOf(false) }
    // Created once and reused across recompositions, so navigation history survives; the callbacks
    // capture the uiState and shouldOverrideUrlLoading of the first composition.
    val webView: WebView = remember {
        createBrowserWebView(
            context = context,
            isInspectionMode = isInspectionMode,
            shouldOverrideUrlLoading = shouldOverrideUrlLoading,
            onPageStarted = { canGoBack = it.canGoBack() },
            onPageFinished = {
                if (uiState.fixedTitleText.isNullOrEmpty()) {
                    // A page without a title gives an empty string rather than keeping the
                    // previous page's title.
                    title = it.title ?: ""
                }
            }
        )
    }

    // Uses the URL currently shown, which may differ from initiateUri after the user follows
    // links.
    fun openInExternalBrowser() = onOpenUriInExternalBrowserClick(Uri.parse(webView.url))

    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = Modifier.fillMaxSize(),
        scaffoldState = scaffoldState,
        backgroundColor = ScreenBackgroundColor,
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                elevation = 1.dp,
                navigationIcon = {
                    LcsAppBarIconButton(
                        DesignR.drawable.ic_close,
                        onClick = onCloseClick
                    )
                },
                title = {
                    Text(
                        text = title,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                },
                actions = {
                    LcsAppBarIconButton(
                        DesignR.drawable.ic_open_in_browser,
                        onClick = ::openInExternalBrowser
                    )
                },
                windowInsets = AppBarDefaults.topAppBarWindowInsets
            )
        },
        content = { paddings ->
            if (LocalInspectionMode.current) {
                // Preview tools cannot host a real WebView, so a grey placeholder names the URI
                // instead.
                Text(
                    text = "WebView for loading ${uiState.initiateUri}",
                    modifier = Modifier
                        .padding(paddings)
                        .fillMaxSize()
                        .background(Color.LightGray)
                )
            } else {
                // The factory returns the remembered WebView instead of creating one, and the
                // update lambda loads the initial URI with the extra HTTP headers.
                SafeWebView(
                    modifier = Modifier.padding(paddings).fillMaxSize(),
                    factory = { webView },
                    update = { loadUrl(uiState.initiateUri.toString(), uiState.additionalHttpHeader) }
                )
            }
        }
    )

    // Enabled only while canGoBack is true; otherwise the back press is left to the next handler.
    BackHandler(enabled = canGoBack) { webView.goBack() }
}

/**
 * In inspection mode this returns a bare, unconfigured WebView; otherwise JavaScript, wide
 * viewport and zoom are enabled and a client forwards navigation and page events.
 */
@SuppressLint("SetJavaScriptEnabled")
private fun createBrowserWebView(
    context: Context,
    isInspectionMode: Boolean,
    shouldOverrideUrlLoading: (Uri) -> Boolean,
    onPageStarted: (WebView) -> Unit,
    onPageFinished: (WebView) -> Unit
): WebView {
    // Constructed once before the inspection check; this instance is not used.
    WebView(context)
    if (isInspectionMode) {
        return WebView(context)
    }

    return WebView(context).also { webView ->
        webView.settings.apply {
            javaScriptEnabled = true
            // A wide viewport honours the page's viewport meta tag, and overview mode zooms out so
            // the content fits the screen width.
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            // Built-in zoom controls enable pinch zoom; setSupportZoom alone does not.
            builtInZoomControls = true
        }

        webView.webViewClient = object : WebViewClient() {
            // Older platform versions call this String overload instead of the WebResourceRequest
            // one, so both routes reach the same callback.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Returning true cancels the WebView's own load and leaves the URI to the caller;
                // false lets the WebView load it.
                return shouldOverrideUrlLoading(Uri.parse(url))
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                return shouldOverrideUrlLoading(Uri.parse(request.url.toString()))
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The view is nullable in the platform signature, so the callback runs only with a
                // non-null view.
                view?.also { onPageStarted(it) }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.also { onPageFinished(it) }
            }
        }
    }
}
