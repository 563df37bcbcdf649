/*
 * Holds one shared composable lambda that shows the editor snackbar host, lifted from the bottom
 * by PREVIEW_HEIGHT minus SIDE_BAR_WIDTH dp, so callers reuse one instance across recompositions.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.editor.EditorSnackbarHost

internal object CameraRecorderScreenSingletons {
    val snackbarHost: @Composable (SnackbarHostState) -> Unit = { snackbarHostState ->
        EditorSnackbarHost(
            sharedSnackBarState = snackbarHostState,
            modifier = Modifier.padding(bottom = (PREVIEW_HEIGHT - SIDE_BAR_WIDTH).dp)
        )
    }
}
