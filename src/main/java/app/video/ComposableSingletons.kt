package app.video

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Kept in an object so every caller shares one lambda instance.
 */
object ComposableSingletons {
    // Content of the button that re-generates the frames.
    val content: @Composable RowScope.() -> Unit = {
        Text("Re-generate frames")
    }
}
