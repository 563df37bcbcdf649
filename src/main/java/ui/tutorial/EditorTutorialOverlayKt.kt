package ui.tutorial

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.editor.EditorFocus

@Composable
fun EditorTutorialOverlay(
    editorTutorialState: EditorFocus.Tool,
    modifier: Modifier = Modifier,
) {
    // Only NoneTool dims the editor, with 60% black. Every other tool gets a fully transparent
    // overlay.
    val tutorialOverlayBackgroundColor = when (editorTutorialState) {
        EditorFocus.Tool.NoneTool -> Color.Black.copy(alpha = 0.6f)
        else -> Color.Transparent
    }
    // The caller's modifier is applied first, so its constraints come before fillMaxSize.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clickable(
                enabled = false,
                onClick = { }
            )
            .background(tutorialOverlayBackgroundColor)
    )
}
