/*
 * Picks a fixed set of brush layout properties for the current window: landscape support, grid
 * rows and columns, and resizability. With the adaptive layout flag on, the window-width
 * breakpoint selects one of four specs. With the flag off, only the tablet-layout boolean chooses
 * between the tablet and phone specs.
 */
package app.editor.brush

import androidx.compose.runtime.Composable
import app.compose.layout.WindowBreakpoint
import app.compose.layout.useTabletLayout as isTabletLayout
import app.compose.layout.isWindowWidthAtLeastBreakpoint as isWindowWidthAtLeast
import app.camera.FeatureFlags

sealed interface BrushDesignSpec {

    val isLandscapeSupported: Boolean
    val columnCount: Int
    val rowCount: Int
    val isResizable: Boolean

    companion object {
        /**
         * The default argument is evaluated during composition; it has no effect while the
         * adaptive flag is on.
         */
        @Composable
        fun fromCurrentWindowAdaptiveInfo(
            useTabletLayout: Boolean = isTabletLayout(),
        ): BrushDesignSpec {
            return if (FeatureFlags.adaptiveLayoutEnabled) {
                // Checks run from widest to narrowest, so a window meeting LARGE gets LargeSpec
                // even though it also meets EXPANDED and MEDIUM.
                when {
                    isWindowWidthAtLeast(WindowBreakpoint.LARGE) -> LargeSpec
                    isWindowWidthAtLeast(WindowBreakpoint.EXPANDED) -> ExpandedSpec
                    isWindowWidthAtLeast(WindowBreakpoint.MEDIUM) -> MediumSpec
                    else -> PhoneSpec
                }
            } else {
                // TabletSpec is reachable only here, and the three breakpoint specs only in the
                // adaptive branch.
                if (useTabletLayout) TabletSpec else PhoneSpec
            }
        }
    }

    /**
     * Reports zero rows and columns and supports neither landscape nor resizing.
     */
    data object PhoneSpec: BrushDesignSpec {
        override val isLandscapeSupported: Boolean
            get() = false
        override val rowCount: Int
            get() = 0
        override val columnCount: Int
            get() = 0

        override val isResizable: Boolean
            get() = false

        /**
         * Returns a short label in place of the data object's default name.
         */
        override fun toString(): String {
            return "Phone"
        }
    }

    data object MediumSpec: BrushDesignSpec {
        override val isLandscapeSupported: Boolean
            get() = true
        override val rowCount: Int
            get() = 5
        override val columnCount: Int
            get() = 7

        override val isResizable: Boolean
            get() = true

        override fun toString(): String {
            return "Medium"
        }
    }

    /**
     * Keeps 7 columns with 0 rows and, unlike the breakpoint specs, is not resizable.
     */
    data object TabletSpec: BrushDesignSpec {
        override val isLandscapeSupported: Boolean
            get() = true
        override val rowCount: Int
            get() = 0
        override val columnCount: Int
            get() = 7

        override val isResizable: Boolean
            get() = false

        override fun toString(): String {
            return "Tablet"
        }
    }

    data object ExpandedSpec: BrushDesignSpec {
        override val isLandscapeSupported: Boolean
            get() = true
        override val rowCount: Int
            get() = 5
        override val columnCount: Int
            get() = 6

        override val isResizable: Boolean
            get() = true

        override fun toString(): String {
            return "Expanded"
        }
    }

    data object LargeSpec: BrushDesignSpec {
        override val isLandscapeSupported: Boolean
            get() = true
        override val rowCount: Int
            get() = 5
        override val columnCount: Int
            get() = 9

        override val isResizable: Boolean
            get() = true

        override fun toString(): String {
            return "Large"
        }
    }
}
