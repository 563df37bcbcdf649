package app.ui.toast

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * The tooltips of the lasso screens: one message at a time, shown by [ToolTipDialog].
 */
class ToastHostState {
    internal val snackbarHostState = SnackbarHostState()

    val isShowing: Boolean get() = snackbarHostState.currentSnackbarData != null

    fun dismiss() {
        snackbarHostState.currentSnackbarData?.dismiss()
    }

    /** Suspends until the message is dismissed or its [duration] has passed. */
    suspend fun show(message: String, duration: SnackbarDuration) {
        snackbarHostState.showSnackbar(message, duration = duration)
    }
}

@Composable
fun rememberToastHostState(): ToastHostState = remember { ToastHostState() }

@Composable
fun ToolTipDialog(hostState: ToastHostState, modifier: Modifier = Modifier) {
    SnackbarHost(hostState.snackbarHostState, modifier)
}
