/*
 * Wraps a Compose MutableState, so any composable that reads alertDialog recomposes when show or
 * dismiss changes it; it starts as null and goes back to null on dismiss.
 */
package caldanor.compose.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class AlertDialogHolder {
    private val alertDialogState: MutableState<ReviewDialogState?> = mutableStateOf(null)

    var alertDialog: ReviewDialogState?
        get() = alertDialogState.value
        private set(value) {
            alertDialogState.value = value
        }

    fun show(alertDialog: ReviewDialogState) {
        this.alertDialog = alertDialog
    }

    fun dismiss() {
        alertDialog = null
    }
}
