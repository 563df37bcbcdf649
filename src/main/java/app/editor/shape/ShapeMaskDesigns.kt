/*
 * Picks the column count, paddings, spacing, margin and optional width cap for a sheet laid out as
 * a grid of shape masks. SheetDesign defines the values, and four fixed objects supply them.
 * fromCurrentWindowAdaptiveInfo chooses one of them from a feature flag, the window width and the
 * caller's flags.
 */
package app.editor.shape

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.camera.FeatureFlags
import app.compose.layout.WindowBreakpoint
import app.compose.layout.isWindowWidthAtLeastBreakpoint as isWindowWidthAtLeast

object ShapeMaskDesigns {
    interface SheetDesign {
        val bottomPadding: Dp
        val columns: Int
        val spacing: Dp
        val topPadding: Dp

        /**
         * Defaults are shared by all four designs, since none of them overrides the margin or the
         * width cap.
         */
        val sheetMargin: Dp
            get() = 24.dp

        /**
         * Null means no width cap. Only TabletDesign sets one.
         */
        val maxWidth: Dp?
            get() = null
    }

    data object PhoneDesign : SheetDesign {
        override val columns: Int = 5
        override val bottomPadding: Dp = 36.dp
        override val spacing: Dp = 8.dp
        override val topPadding: Dp = 16.dp

        /**
         * Overrides the data object's default string so that logs show a short label.
         */
        override fun toString(): String = "Phone"
    }

    data object TabletDesign : SheetDesign {
        private val horizontalBase = 48.dp

        /**
         * Must stay initialized before maxWidth, because object properties are set in declaration
         * order.
         */
        override val columns = 8
        override val bottomPadding: Dp = 16.dp
        override val spacing: Dp = 8.dp
        override val topPadding: Dp = 16.dp

        // Declared after the values it is computed from
        override val maxWidth = horizontalBase * columns + topPadding * (columns - 1) + bottomPadding * 2

        override fun toString(): String = "Tablet"
    }

    data object LargeDesign : SheetDesign {
        override val columns: Int = 5
        override val bottomPadding: Dp = 16.dp
        override val spacing: Dp = 8.dp
        override val topPadding: Dp = 8.dp

        override fun toString(): String = "Large"
    }

    data object ExpandedDesign : SheetDesign {
        override val columns: Int = 4
        override val bottomPadding: Dp = 16.dp
        override val spacing: Dp = 8.dp
        override val topPadding: Dp = 8.dp

        override fun toString(): String = "Expanded"
    }

    @Composable
    fun fromCurrentWindowAdaptiveInfo(checkWindowWidth: Boolean, isTablet: Boolean): SheetDesign {
        return if (FeatureFlags.adaptiveLayoutEnabled) {
            when {
                checkWindowWidth && isWindowWidthAtLeast(WindowBreakpoint.LARGE) -> LargeDesign
                checkWindowWidth && isWindowWidthAtLeast(WindowBreakpoint.EXPANDED) -> ExpandedDesign
                isWindowWidthAtLeast(WindowBreakpoint.MEDIUM) -> TabletDesign
                else -> PhoneDesign
            }
        } else {
            // With the flag off, the window is not queried, and only the two legacy designs can be
            // returned.
            if (isTablet) TabletDesign else PhoneDesign
        }
    }
}
