/*
 * Shows the error's string resource as a snackbar on the scaffold, and suspends until that
 * snackbar is dismissed or times out.
 */
package mivodex

import android.content.Context
import androidx.compose.material.ScaffoldState

class ErrorSnackbarCoroutine(
    private val scaffoldState: ScaffoldState,
    private val context: Context,
    private val error: ThumbnailState.Error,
) {
    suspend operator fun invoke() {
        val snackbarHostState = scaffoldState.snackbarHostState
        val errorText = context.getString(error.errorMessageId)
        snackbarHostState.showSnackbar(errorText)
    }
}
