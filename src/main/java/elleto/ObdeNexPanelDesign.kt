/*
 * Chooses grid metrics (column count, spacings, padding) for the panel from the window size and
 * two caller flags. fromCurrentWindowAdaptiveInfo returns one of four singleton specs. When the
 * adaptive-layout flag is off, only alwaysTablet matters. When it is on, width breakpoints are
 * checked from widest to narrowest.
 */
package elleto

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.camera.FeatureFlags
import app.compose.layout.WindowBreakpoint
import app.compose.layout.isWindowWidthAtLeastBreakpoint as isWindowWidthAtLeast

internal object ObdeNexPanelDesign {
    /**
     * Each spec below supplies all four values as fixed constants.
     */
    interface ObdeNexLayoutSpec {
        val columns: Int
        val verticalSpacing: Dp
        val itemSpacing: Dp
        val contentPadding: Dp
    }


    @Composable
    fun fromCurrentWindowAdaptiveInfo(
        useWindowInfo: Boolean,
        alwaysTablet: Boolean
    ): ObdeNexLayoutSpec {
        return when {
            FeatureFlags.adaptiveLayoutEnabled -> {
                when {
                    // Large is tested before Expanded, so a window that meets LARGE returns Large.
                    // Both of these branches require useWindowInfo.
                    useWindowInfo && isWindowWidthAtLeast(WindowBreakpoint.LARGE) -> Large
                    useWindowInfo && isWindowWidthAtLeast(WindowBreakpoint.EXPANDED) -> Expanded
                    // If useWindowInfo and alwaysTablet are both false, the result is Phone
                    // whatever the window width.
                    alwaysTablet && isWindowWidthAtLeast(WindowBreakpoint.MEDIUM) -> Tablet
                    else -> Phone
                }
            }
            else -> {
                // With the flag off, the window is never measured: alwaysTablet=true gives
                // Tablet's 8 columns, otherwise Phone's 4.
                if (alwaysTablet) Tablet else Phone
            }
        }
    }

    data object Phone : ObdeNexLayoutSpec {
        override val columns: Int = 4
        override val verticalSpacing = 16.dp
        override val itemSpacing = 12.dp
        override val contentPadding = 16.dp
    }

    data object Tablet : ObdeNexLayoutSpec {
        /**
         * Tablet doubles Phone's column count and raises vertical spacing from 16 to 20 dp.
         */
        override val columns: Int = 8
        override val verticalSpacing = 20.dp
        override val itemSpacing = 12.dp
        override val contentPadding = 16.dp
    }

    /**
     * Large holds the same values as Phone.
     */
    data object Large : ObdeNexLayoutSpec {
        override val columns: Int = 4
        override val verticalSpacing = 16.dp
        override val itemSpacing = 12.dp
        override val contentPadding = 16.dp
    }

    data object Expanded : ObdeNexLayoutSpec {
        override val columns: Int = 4
        override val verticalSpacing = 16.dp
        override val itemSpacing = 12.dp
        /**
         * Expanded differs from Phone only in this padding, 12 dp instead of 16.
         */
        override val contentPadding = 12.dp
    }
}
