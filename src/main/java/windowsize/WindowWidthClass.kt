package windowsize

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/**
 * Width classes of the window, from its width in dp: compact below 600, medium below 840,
 * expanded from 840.
 */
enum class WindowWidthClass(val minWidthDp: Int) {
    COMPACT(0),
    MEDIUM(600),
    EXPANDED(840),
}

/** True when the window is at least as wide as [widthClass] starts. */
@Composable
fun isWindowWidthAtLeast(widthClass: WindowWidthClass): Boolean =
    LocalConfiguration.current.screenWidthDp >= widthClass.minWidthDp
