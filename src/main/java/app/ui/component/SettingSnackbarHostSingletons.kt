/*
 * Holds one shared lambda that renders each SnackbarData through SettingSnackbar, for use as
 * snackbar host content.
 */
package app.ui.component

import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable

object SettingSnackbarHostSingletons {
    val snackbarContent: @Composable (SnackbarData) -> Unit = { snackbarData ->
        SettingSnackbar(snackbarData)
    }
}
