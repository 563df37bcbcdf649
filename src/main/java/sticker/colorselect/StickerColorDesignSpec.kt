package sticker.colorselect

import androidx.compose.runtime.Composable
import app.camera.FeatureFlags
import app.compose.layout.WindowBreakpoint
import app.compose.layout.isWindowWidthAtLeastBreakpoint as isWindowWidthAtLeast
import app.compose.layout.useTabletLayout

/**
 * Layout values for the sticker color list: column count and label visibility,
 * chosen by window width or by tablet layout.
 */
sealed interface StickerColorDesignSpec {

    val columnCount: Int
    val isLabelVisible: Boolean

    /** Used for narrow windows and for phones. */
    data object Phone : StickerColorDesignSpec {
        /**
         * Zero columns, unlike every other spec; code using columnCount as a divisor or grid size
         * must handle this case.
         */
        override val columnCount: Int
            get() = 0
        override val isLabelVisible: Boolean
            get() = false
        private val scale = 1.0f
    }

    /** Used for tablets when the adaptive layout is off. */
    data object Tablet : StickerColorDesignSpec {
        override val columnCount: Int
            get() = 15
        override val isLabelVisible: Boolean
            get() = true
        private val scale = 0.5f
    }

    /** Window at least MEDIUM wide. */
    data object Medium : StickerColorDesignSpec {
        override val columnCount: Int
            get() = 7
        override val isLabelVisible: Boolean
            get() = true
        private val scale = 1.0f
    }

    /** Window at least EXPANDED wide. */
    data object Expanded : StickerColorDesignSpec {
        override val columnCount: Int
            get() = 6
        override val isLabelVisible: Boolean
            get() = true
        private val scale = 1.0f
    }

    /** Window at least LARGE wide. */
    data object Large : StickerColorDesignSpec {
        override val columnCount: Int
            get() = 9
        override val isLabelVisible: Boolean
            get() = true
        private val scale = 1.0f
    }

    companion object {

        /**
         * Picks the spec from the window width when [FeatureFlags.adaptiveLayoutEnabled] is on,
         * otherwise from [isTablet].
         */
        @Composable
        fun fromCurrentWindowAdaptiveInfo(isTablet: Boolean = useTabletLayout()): StickerColorDesignSpec {
            // When the flag is on, isTablet is ignored, though its default still calls
            // useTabletLayout().
            return if (FeatureFlags.adaptiveLayoutEnabled) {
                when {
                    // Widest breakpoint first; checking MEDIUM earlier would catch every wider
                    // window.
                    isWindowWidthAtLeast(WindowBreakpoint.LARGE) -> Large
                    isWindowWidthAtLeast(WindowBreakpoint.EXPANDED) -> Expanded
                    isWindowWidthAtLeast(WindowBreakpoint.MEDIUM) -> Medium
                    else -> Phone
                }
            } else {
                // Tablet is only reachable with the flag off.
                if (isTablet) Tablet else Phone
            }
        }
    }
}
