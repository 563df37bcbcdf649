/*
 * Models each text-editor layout variant as a singleton with a fixed wide-layout flag and column
 * count. One composable factory chooses among these variants, so callers read isWideLayout and
 * columns instead of checking window size themselves.
 */
package editor.font2

import androidx.compose.runtime.Composable
import app.camera.FeatureFlags
import app.compose.layout.WindowBreakpoint
import app.compose.layout.isWindowWidthAtLeastBreakpoint as isWindowWidthAtLeast
import app.compose.layout.useTabletLayout

/**
 * Layout spec of the text editor:
 * - with the adaptive layout flag, chosen from the current window width
 * - otherwise Tablet when isTablet is true, else Phone
 */
sealed interface TextDesignSpec {
    val isWideLayout: Boolean
    val columns: Int

    data object Tablet : TextDesignSpec {
        override val isWideLayout = true
        override val columns = 7
    }

    data object Phone : TextDesignSpec {
        override val isWideLayout = false
        /**
         * Phone is the only spec with isWideLayout set to false, and its column count is 0.
         */
        override val columns = 0
    }

    data object Medium : TextDesignSpec {
        override val isWideLayout = true
        override val columns = 7
    }

    data object Expanded : TextDesignSpec {
        override val isWideLayout = true
        override val columns = 6
    }

    data object Large : TextDesignSpec {
        override val isWideLayout = true
        override val columns = 9
    }

    companion object {
        /**
         * The default isTablet argument calls useTabletLayout() on every call that omits it, even
         * when the adaptive flag means the value is never read.
         */
        @Composable
        fun fromCurrentWindowAdaptiveInfo(
            isTablet: Boolean = useTabletLayout(),
        ): TextDesignSpec {
            return if (FeatureFlags.adaptiveLayoutEnabled) {
                // Breakpoints are checked from largest down, and the first match wins. A window at
                // least LARGE also passes the EXPANDED and MEDIUM checks but resolves to Large.
                when {
                    isWindowWidthAtLeast(WindowBreakpoint.LARGE) -> Large
                    isWindowWidthAtLeast(WindowBreakpoint.EXPANDED) -> Expanded
                    isWindowWidthAtLeast(WindowBreakpoint.MEDIUM) -> Medium
                    else -> Phone
                }
            } else {
                // Without the flag the window width is not read at all, and Medium, Expanded and
                // Large are never returned.
                if (isTablet) Tablet else Phone
            }
        }
    }
}
