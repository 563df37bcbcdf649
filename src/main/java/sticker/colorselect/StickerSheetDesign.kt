/*
 * Picks one of four fixed sticker sheet layouts: items per row, inner spacing and paddings. With
 * the adaptive layout flag on, window width breakpoints decide, but LARGE and EXPANDED also need
 * isWideWindow. With the flag off, only isTablet counts.
 */
package sticker.colorselect

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.camera.FeatureFlags
import app.compose.layout.WindowBreakpoint
import app.compose.layout.isWindowWidthAtLeastBreakpoint as isWindowWidthAtLeast

internal object StickerSheetDesign {

    // LARGE and EXPANDED layouts are only used for wide windows.
    @Composable
    fun fromCurrentWindowAdaptiveInfo(
        isWideWindow: Boolean,
        isTablet: Boolean,
    ): SheetDesign =
        if (FeatureFlags.adaptiveLayoutEnabled) {
            when {
                isWideWindow && isWindowWidthAtLeast(WindowBreakpoint.LARGE) -> Large
                isWideWindow && isWindowWidthAtLeast(WindowBreakpoint.EXPANDED) -> Expanded
                // A window that passes the LARGE or EXPANDED check but has isWideWindow false
                // lands here if it is also at least MEDIUM. It then gets Tablet's 8 items per row
                // instead of Large's 5 or Expanded's 4.
                isWindowWidthAtLeast(WindowBreakpoint.MEDIUM) -> Tablet
                else -> Phone
            }
        } else {
            if (isTablet) Tablet else Phone
        }

    data object Phone : SheetDesign {
        override val itemsPerRow = 5
        /**
         * .dp.value turns the Dp back into its plain Float, so these fields hold numbers like 8f
         * and 16f, not Dp.
         */
        override val innerSpacing = 8.dp.value
        override val topPadding = 16.dp.value
        override val outerPadding = 16.dp.value
    }

    data object Tablet : SheetDesign {
        override val itemsPerRow = 8
        override val innerSpacing = 8.dp.value
        override val topPadding = 16.dp.value
        override val outerPadding = 20.dp.value
    }

    data object Expanded : SheetDesign {
        override val itemsPerRow = 4
        override val innerSpacing = 8.dp.value
        override val topPadding = 8.dp.value
        override val outerPadding = 16.dp.value
    }

    data object Large : SheetDesign {
        override val itemsPerRow: Int = 5
        override val innerSpacing: Float = 8.dp.value
        override val topPadding: Float = 8.dp.value
        override val outerPadding: Float = 16.dp.value
    }

    interface SheetDesign {
        val itemsPerRow: Int
        val innerSpacing: Float
        val topPadding: Float
        val outerPadding: Float
    }
}
