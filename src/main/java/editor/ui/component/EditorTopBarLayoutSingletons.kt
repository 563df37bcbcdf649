package editor.ui.component

import androidx.compose.runtime.Composable

// Empty composable slots shared by the editor top bar layout.
internal object EditorTopBarLayoutSingletons {
    /**
     * Each slot is a single shared instance, so passing it never creates a new lambda.
     */
    val firstEmptyContent: @Composable () -> Unit = {}

    val secondEmptyContent: @Composable () -> Unit = {}

    val thirdEmptyContent: @Composable () -> Unit = {}

    val fourthEmptyContent: @Composable () -> Unit = {}
}
