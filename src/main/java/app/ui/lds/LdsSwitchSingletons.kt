package app.ui.lds

import androidx.compose.runtime.Composable

/**
 * One object-level lambda, so every ldsSwitch passes the same thumb content instance.
 */
internal object LdsSwitchSingletons {
    // Empty thumb content shared by every ldsSwitch.
    val thumbContent: @Composable () -> Unit = {}
}
