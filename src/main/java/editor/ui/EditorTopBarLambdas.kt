/*
 * Holds composable lambdas: an image for the save icon, and a private column that renders
 * editorTopBar four times with different focus states, button flags and compactness.
 */
package editor.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import editor.ui.EditorState
import app.editor.FocusTarget

object EditorTopBarLambdas {
    val saveIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(DrawableIds.save),
            contentDescription = "save"
        )
    }

    /**
     * Each editorTopBar call gets its own remembered bounding rect state and a no-op action
     * handler, so the four bars do not share insets.
     */
    private val topBarLambda: @Composable () -> Unit = {
        Column {
            val EditorFocusAreaPlaceholder = EditorState.RootFocus()
            val boundingRectState = rememberBoundingRectState()
            editorTopBar(EditorFocusAreaPlaceholder, boundingRectState, true, noOpActionHandler(), FocusTarget.Button(true))

            val OverlayFocus = EditorState.OverlayFocus
            editorTopBar(OverlayFocus, rememberBoundingRectState(), true, noOpActionHandler(), FocusTarget.Button(false))

            val LeftLayoutFocus = EditorState.RootFocus()
            // The last two calls pass false as the third argument and set isCompact, unlike the
            // first two.
            editorTopBar(LeftLayoutFocus, rememberBoundingRectState(), false, noOpActionHandler(), FocusTarget.Button(true), isCompact = true)

            editorTopBar(EditorState.ThumbnailFocus, rememberBoundingRectState(), false, noOpActionHandler(), FocusTarget.Button(false), isCompact = true)
        }
    }
}
