/*
 * Embeds a caller-supplied BrushCursorView in Compose. The view is configured once when it is
 * created and starts hidden, and later recompositions only push the brush width into it.
 */
package app.ui.component

import android.view.View

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

import com.linecorp.caldanor.ui.widget.imageEdit.BrushCursorView

import editor.R

@Composable
fun LcsPreviewWindowView(
    previewWindowView: BrushCursorView,
    modifier: Modifier = Modifier,
    marginPx: Int = 0,
    brushWidthPx: Int = 30,
) {
    AndroidView(
        factory = {
            previewWindowView.apply {
                clipToOutline = true
                this.marginPx = marginPx
                showInSourceViewBoundary = true
                backgroundResId = R.drawable.bg_preview_window
                this.brushWidthPx = 30
                // The view starts hidden, and this composable never makes it visible again.
                visibility = View.GONE
            }
        },
        modifier = modifier,
        update = {
            it.brushWidthPx = brushWidthPx
        },
    )
}
