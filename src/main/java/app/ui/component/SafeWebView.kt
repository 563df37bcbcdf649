/*
 * Puts a WebView inside a FrameLayout for Compose. The view comes from the optional factory or the
 * default constructor. The update block runs once, when the container is built. onLayout runs on
 * each AndroidView update pass through the stored reference.
 */
package app.ui.component

import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun SafeWebView(
    modifier: Modifier = Modifier,
    factory: ((Context) -> WebView)? = null,
    update: WebView.() -> Unit = {},
    onLayout: WebView.() -> Unit = {}
) {
    // Holds the WebView created inside the container so later updates can reach it.
    var store: MutableState<WebView?> = remember { mutableStateOf(null) }
    // update is called only here, at creation, so later changes to that lambda are never
    // reapplied.
    AndroidView({ context ->
        FrameLayout(context).apply {
            // Uses a plain WebView when no factory is given.
            val view = factory?.invoke(context) ?: WebView(context)
            view.update()
            // -1 is MATCH_PARENT for both width and height, so the WebView fills the FrameLayout.
            view.layoutParams = FrameLayout.LayoutParams(-1, -1)
            store.value = view
            addView(view)
        }
    }, modifier = modifier, update = {
        store.value?.onLayout()
    })
}
