package app.sticker.screen

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.e0_2
import androidx.compose.foundation.layout.z_2
import androidx.compose.runtime.e2_2
import androidx.compose.runtime.e3_2
import androidx.compose.runtime.m_2
import androidx.compose.runtime.u4_2
import androidx.compose.runtime.w_2
import androidx.compose.ui.d_2
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.platform.n1_2
import activity.BrushToolbarCompose
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarButtons
import component.safeWebView
import composition.ComposeLambdas
import graphics.ColorValues
import layout.ButtonScope
import layout.Insets
import layout.InsetsSources
import layout.Paddings
import material.AppBarInsetDefaults
import material.ScaffoldInsetDefaults
import material.Scaffolds
import material.TextComponent
import resources.StringResources
import theme.TextStyles
import unit.DpValues

/**
 * Shows lanInfoUrl in one WebView under an app bar titled by titleRes. onPageFinished is called
 * for every finished page, not only the first load.
 */
fun LanInfoScreen(
    lanInfoUrl: String,
    titleRes: Int,
    onBackClick: () -> Unit,
    onPageFinished: (WebView, String) -> Unit,
    modifier: d_2?,
    composer: m_2,
    changed: Int,
    defaults: Int
) {
    val composer2 = composer.g(1804575942)
    var changed2 = changed
    // Each parameter owns a pair of bits in changed: 2/4 for lanInfoUrl, 16/32 for titleRes,
    // 128/256 for onBackClick, 1024/2048 for onPageFinished and 8192/16384 for modifier. A pair
    // the caller already filled is kept. Only an empty pair is filled here.
    if ((changed and 6) == 0) {
        changed2 = (if (composer2.U(lanInfoUrl)) 4 else 2) or changed
    }
    if ((changed and 48) == 0) {
        changed2 = changed2 or (if (composer2.c(titleRes)) 32 else 16)
    }
    if ((changed and 384) == 0) {
        changed2 = changed2 or (if (composer2.C(onBackClick)) 256 else 128)
    }
    if ((changed and 3072) == 0) {
        changed2 = changed2 or (if (composer2.C(onPageFinished)) 2048 else 1024)
    }
    val modifierDefault = defaults and 16
    var modifier2 = modifier
    if (modifierDefault != 0) {
        // A defaulted modifier gets both bits of its pair, 24576 = 8192 | 16384.
        changed2 = changed2 or 24576
    } else if ((changed and 24576) == 0) {
        changed2 = changed2 or (if (composer2.U(modifier)) 16384 else 8192)
    }
    // 9363 = 1 + 2 + 16 + 128 + 1024 + 8192. The first argument is false only when every pair
    // holds its lower bit and bit 0 is clear. In that case control goes to the else branch.
    if (composer2.n((changed2 and 9363) != 9362, changed2 and 1)) {
        if (modifierDefault != 0) {
            modifier2 = d_2.a_5
        }
        if (w_2.P()) {
            w_2.Y(1804575942, changed2, -1, "com.linecorp.caldanor.compose.ui.screen.LanInfoScreen (LanInfoScreen.kt:44)")
        }
        val context = composer2.l(AndroidCompositionLocals_androidKt.g())
        // The state is created only when the slot value equals m_2.a.a(), and is then passed to r.
        // Later passes take the existing one. It starts as false.
        var canGoBackValue = composer2.A()
        if (canGoBackValue == m_2.a.a()) {
            canGoBackValue = u4_2.j(
                false,
                null,
                2,
                null
            )
            composer2.r(canGoBackValue)
        }
        val canGoBackState = canGoBackValue as e2_2<Boolean>
        // Same pattern for the WebView, so one instance is built per slot and reused, and its
        // history outlives later passes. Its page-start callback copies view.canGoBack() into
        // canGoBackState.
        var webViewValue = composer2.A()
        if (webViewValue == m_2.a.a()) {
            webViewValue = createLanInfoWebView(
                context,
                { view: WebView -> updateCanGoBack(canGoBackState, view) },
                onPageFinished
            )
            composer2.r(webViewValue)
        }
        val webView = webViewValue as WebView
        // Falls back to other insets when the app bar insets have no top inset.
        val topBarInsets: Insets
        if (AppBarInsetDefaults.INSTANCE.windowInsets(composer2, AppBarInsetDefaults.stable).top(composer2.l(n1_2.g())) > 0) {
            composer2.V(16995904)
            topBarInsets = AppBarInsetDefaults.INSTANCE.windowInsets(composer2, AppBarInsetDefaults.stable)
            composer2.N()
        } else {
            composer2.V(17061066)
            topBarInsets = InsetsSources.system(Insets.companion, composer2, 6)
            composer2.N()
        }
        Scaffolds.scaffold(
            ScaffoldInsetDefaults.INSTANCE.contentInsets(
                composer2,
                ScaffoldInsetDefaults.stable
            ), e0_2.f(modifier2, 0.0f, 1, null), null, ComposeLambdas.remember(-1131250676, true, { composer3: m_2, changed3: Int ->
                if (
                    composer3.n((changed3 and 3) != 2, changed3 and 1)
                ) {
                    if (w_2.P()) {
                        w_2.Y(-1131250676, changed3, -1, "com.linecorp.caldanor.compose.ui.screen.LanInfoScreen.<anonymous> (LanInfoScreen.kt:68)")
                    }
                    val appBarModifier = e0_2.h(d_2.a_5, 0.0f, 1, null)
                    val barColor = ColorValues.companion.background()
                    LcsAppBar.AppBarContent(
                        appBarModifier,
                        barColor,
                        ComposeLambdas.remember(719854181, true, { scope: ButtonScope, composer4: m_2, changed4: Int ->
                            if (
                                composer4.n((changed4 and 17) != 16, changed4 and 1)
                            ) {
                                if (w_2.P()) {
                                    w_2.Y(
                                        719854181,
                                        changed4,
                                        -1,
                                        "com.linecorp.caldanor.compose.ui.screen.LanInfoScreen.<anonymous>.<anonymous> (LanInfoScreen.kt:73)"
                                    )
                                }
                                LcsAppBarButtons.LcsAppBarBackButton(
                                    null,
                                    0,
                                    onBackClick,
                                    null,
                                    0,
                                    composer4,
                                    0,
                                    27
                                )
                                if (w_2.P()) {
                                    w_2.X()
                                }
                            } else {
                                composer4.I()
                            }
                        }, composer3, 54),
                        ComposeLambdas.remember(483236356, true, { scope: ButtonScope, composer4: m_2, changed4: Int ->
                            if (
                                composer4.n((changed4 and 17) != 16, changed4 and 1)
                            ) {
                                if (w_2.P()) {
                                    w_2.Y(
                                        483236356,
                                        changed4,
                                        -1,
                                        "com.linecorp.caldanor.compose.ui.screen.LanInfoScreen.<anonymous>.<anonymous> (LanInfoScreen.kt:76)"
                                    )
                                }
                                TextComponent.text(
                                    StringResources.string(titleRes, composer4, 0),
                                    null,
                                    0,
                                    0,
                                    null,
                                    null,
                                    null,
                                    0,
                                    null,
                                    null,
                                    0,
                                    0,
                                    false,
                                    0,
                                    0,
                                    null,
                                    TextStyles.appBarTitle(),
                                    composer4,
                                    0,
                                    0,
                                    65534
                                )
                                if (w_2.P()) {
                                    w_2.X()
                                }
                            } else {
                                composer4.I()
                            }
                        }, composer3, 54),
                        null,
                        DpValues.of(1),
                        topBarInsets,
                        null,
                        composer3,
                        200118,
                        144
                    )
                    if (w_2.P()) {
                        w_2.X()
                    }
                } else {
                    composer3.I()
                }
            }, composer2, 54), null, null, null, 0, false, null, false, null, 0.0f, 0, 0, 0, 0, 0, ComposeLambdas.remember(1490703301, true, { paddings: Paddings, composer3: m_2, changed3: Int ->
                var changed4 = changed3
                if ((changed3 and 6) == 0) {
                    changed4 = changed4 or (if (composer3.U(paddings)) 4 else 2)
                }
                if (composer3.n((changed4 and 19) != 18, changed4 and 1)) {
                    if (w_2.P()) {
                        w_2.Y(1490703301, changed4, -1, "com.linecorp.caldanor.compose.ui.screen.LanInfoScreen.<anonymous> (LanInfoScreen.kt:85)")
                    }
                    val webViewModifier = e0_2.f(z_2.l(d_2.a_5, paddings), 0.0f, 1, null)
                    // The factory is rebuilt only when the webView check flags a change or the
                    // slot is empty. Since webView comes from the slot above, every rebuilt
                    // factory still returns that same instance.
                    val viewChanged = composer3.C(webView)
                    var factory = composer3.A()
                    if (viewChanged || factory == m_2.a.a()) {
                        factory = { context1: Context ->
                            createWebView(
                                webView,
                                context1
                            )
                        }
                        composer3.r(factory)
                    }
                    // Rebuilt when lanInfoUrl flags a change or the slot is empty, so a new URL
                    // gets a lambda that loads it.
                    val urlChanged = composer3.U(lanInfoUrl)
                    var update = composer3.A()
                    if (urlChanged || update == m_2.a.a()) {
                        update = { webView1: WebView ->
                            loadPage(
                                lanInfoUrl,
                                webView1
                            )
                        }
                        composer3.r(update)
                    }
                    safeWebView(webViewModifier, factory as (Context) -> WebView, update as (WebView) -> Unit, null, composer3, 0, 8)
                    if (w_2.P()) {
                        w_2.X()
                    }
                } else {
                    composer3.I()
                }
            }, composer2, 54), composer2, 3072, 100663296, 262132)
        // Holds the value written at the last page start. It is false before any page has started.
        val canGoBack = readCanGoBack(canGoBackState)
        val webViewChanged = composer2.C(webView)
        var onBack = composer2.A()
        // onBack always targets the same WebView that the content shows, so back steps through
        // that view's history.
        if (webViewChanged || onBack == m_2.a.a()) {
            onBack = {
                goBack(webView)
            }
            composer2.r(onBack)
        }
        BrushToolbarCompose.BackButton(canGoBack, onBack as () -> Unit, composer2, 0, 0)
        if (w_2.P()) {
            w_2.X()
        }
    } else {
        composer2.I()
    }
    // The restart passes the original changed with bit 0 set, not changed2, along with the same
    // defaults. The bit pairs are therefore worked out again, and a defaulted modifier is filled
    // in again.
    val scopeUpdateScope = composer2.j()
    if (scopeUpdateScope != null) {
        val modifier3 = modifier2
        scopeUpdateScope.a { composer3: m_2, _: Int ->
            LanInfoScreen(
                lanInfoUrl,
                titleRes,
                onBackClick,
                onPageFinished,
                modifier3,
                composer3,
                e3_2.a(changed or 1),
                defaults
            )
        }
    }
}

private fun readCanGoBack(state: e2_2<Boolean>): Boolean {
    return state.getValue()
}

private fun writeCanGoBack(state: e2_2<Boolean>, value: Boolean) {
    state.setValue(value)
}

/**
 * Called from onPageStarted, so the flag reflects the history at the start of each navigation,
 * before that page finishes loading.
 */
private fun updateCanGoBack(state: e2_2<Boolean>, view: WebView) {
    writeCanGoBack(state, view.canGoBack())
}

/**
 * Builds the screen's single WebView with JavaScript on. onPageStarted gets a nullable view and is
 * skipped when it is null. onPageFinished forwards view and url to onFinished on every call,
 * including pages reached from lanInfoUrl.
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

/**
 * Ignores the given context and returns the instance built in createLanInfoWebView. Every factory
 * run therefore yields the same view with its history intact.
 */
private fun createWebView(
    webView: WebView,
    it: Context
): WebView = webView

/**
 * Runs on every call of the update lambda, not only when the URL changes.
 */
private fun loadPage(lanInfoUrl: String, it: WebView) {
    it.loadUrl(lanInfoUrl)
}

private fun goBack(webView: WebView) {
    webView.goBack()
}
