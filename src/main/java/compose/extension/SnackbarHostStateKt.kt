package compose.extension

import androidx.compose.material.SnackbarHostState

/** Shows [message] unless a snackbar is already showing; then nothing is shown or queued. */
suspend fun SnackbarHostState.showSnackbarIfNone(message: String) {
    if (currentSnackbarData == null) showSnackbar(message)
}
