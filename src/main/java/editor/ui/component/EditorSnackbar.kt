/*
 * Gives the editor its snackbar look. EditorSnackbarHost binds a SnackbarHostState to Material's
 * SnackbarHost and draws each message it shows with EditorSnackbar, a centered, translucent white
 * box of text.
 */
package editor.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.compose.ui.Alignment

import androidx.compose.ui.graphics.Color

import androidx.compose.ui.text.font.FontWeight

/**
 * 에디터 스낵바
 */
@Composable
fun EditorSnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier
) {
    // Messages appear when code calls showSnackbar on this same hostState, and the host shows one
    // at a time.
    SnackbarHost(
        hostState = hostState,
        modifier = modifier,
        snackbar = { snackbarData -> EditorSnackbar(snackbarData = snackbarData) },
    )
}

@Composable
fun EditorSnackbar(
    snackbarData: SnackbarData,
    modifier: Modifier = Modifier
) {
    // The outer box spans the full width with a 16 dp margin, while the Surface inside wraps the
    // text and stays centered.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = 16.dp,
                vertical = 16.dp
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The white is at 80% opacity with zero elevation, so no shadow is drawn and the content
        // behind shows through slightly.
        Surface(
            shape = RoundedCornerShape(5.dp),
            color = Color.White.copy(
                alpha = 0.8f,
            ),
            contentColor = Color.Black,
            elevation = 0.dp
        ) {
            // Only snackbarData.message is rendered, so an action label in the data is not
            // displayed.
            Text(
                text = snackbarData.message,
                modifier = Modifier
                    .padding(
                        horizontal = 16.dp,
                        vertical = 12.dp,
                    ),
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
            )
        }
    }
}
