package caldanor.compose.ui

import androidx.compose.runtime.Composable

/**
 * Provides a single shared composable lambda that draws nothing.
 */
internal object SimpleLeftSideDrawerSingletons {
    val emptyContent: @Composable () -> Unit = {}
}
