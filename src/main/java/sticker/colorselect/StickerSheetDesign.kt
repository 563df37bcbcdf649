package sticker.colorselect

import androidx.compose.runtime.Composable
import c5.h_2
import app.camera.FeatureFlags
import app.compose.layout.WindowBreakpoint
import windowlayout.isWindowWidthAtLeast

internal object StickerSheetDesign {

    // LARGE and EXPANDED layouts are only used for wide windows.
    @Composable
    fun fromCurrentWindowAdaptiveInfo(
        isWideWindow: Boolean,
        isTablet: Boolean,
    ): SheetDesign =
        if (FeatureFlags.adaptiveLayoutEnabled) {
            when {
                // A window that is not wide but is EXPANDED or LARGE in width falls through to
                // Tablet through the MEDIUM check.
                isWideWindow && isWindowWidthAtLeast(WindowBreakpoint.LARGE) -> Large
                isWideWindow && isWindowWidthAtLeast(WindowBreakpoint.EXPANDED) -> Expanded
                // There is no Medium design; MEDIUM width uses the Tablet values.
                isWindowWidthAtLeast(WindowBreakpoint.MEDIUM) -> Tablet
                else -> Phone
            }
        } else {
            if (isTablet) Tablet else Phone
        }

    data object Phone : SheetDesign {
        override val itemsPerRow = 5
        override val innerSpacing = h_2.k(8f)
        override val topPadding = h_2.k(16f)
        override val outerPadding = h_2.k(16f)
    }

    data object Tablet : SheetDesign {
        override val itemsPerRow = 8
        override val innerSpacing = h_2.k(8f)
        override val topPadding = h_2.k(16f)
        override val outerPadding = h_2.k(20f)
    }

    data object Expanded : SheetDesign {
        /**
         * Expanded and Large show fewer items per row than Tablet.
         */
        override val itemsPerRow = 4
        override val innerSpacing = h_2.k(8f)
        override val topPadding = h_2.k(8f)
        override val outerPadding = h_2.k(16f)
    }

    data object Large : SheetDesign {
        override val itemsPerRow: Int = 5
        override val innerSpacing: Float = h_2.k(8f)
        override val topPadding: Float = h_2.k(8f)
        override val outerPadding: Float = h_2.k(16f)
    }

    interface SheetDesign {
        val itemsPerRow: Int
        val innerSpacing: Float
        val topPadding: Float
        val outerPadding: Float
    }
}
