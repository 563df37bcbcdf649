/*
 * Hosts an EraserWidthPreviewView in Compose. It keeps one view for the composable's lifetime and
 * passes the current width to setPreviewPathWidthPx.
 */
package app.ui.component

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.linecorp.caldanor.ui.widget.imageEdit.EraserWidthPreviewView

@Composable
fun LcsEraserWidthPreview(width: Int, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // remember keeps this single instance across recompositions, and the factory returns that same
    // view.
    val view = remember { EraserWidthPreviewView(context) }
    val factory: ((Context) -> EraserWidthPreviewView) = remember(view) {
        { _ -> view }
    }
    // Keyed on width, so a new update lambda is built only when width changes.
    val update: (EraserWidthPreviewView) -> Unit = remember(width) {
        { instance -> instance.setPreviewPathWidthPx(width) }
    }
    AndroidView(factory, update = update, modifier = modifier)
}
