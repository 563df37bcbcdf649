/*
 * Decides, inside composition, whether the UI should use a wide layout. When
 * FeatureFlags.adaptiveLayoutEnabled is set, it compares the current screen width with a
 * WindowBreakpoint; otherwise effectiveIsTabletLayout falls back to device checks, and
 * useAdaptiveLayout returns false.
 */
package app.compose.layout

import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import app.camera.FeatureFlags
import app.extension.isLongDevice
import app.extension.isWideDevice

@Composable
fun effectiveIsTabletLayout(): Boolean {
    return if (FeatureFlags.adaptiveLayoutEnabled) {
        isWindowWidthAtLeastBreakpoint(WindowBreakpoint.MEDIUM)
    } else {
        useTabletLayout()
    }
}

/**
 * The check is inclusive: a 600 dp window meets MEDIUM, and a 599 dp window does not.
 */
@Composable
fun isWindowWidthAtLeastBreakpoint(breakpoint: WindowBreakpoint): Boolean {
    // Large and extra-large width classes are enabled
    return LocalConfiguration.current.screenWidthDp >= breakpoint.widthDp
}

@Composable
fun useAdaptiveLayout(breakpoint: WindowBreakpoint = WindowBreakpoint.MEDIUM): Boolean {
    return if (FeatureFlags.adaptiveLayoutEnabled) {
        isWindowWidthAtLeastBreakpoint(breakpoint)
    } else {
        false
    }
}

@Composable
fun useTabletLayout(): Boolean {
    // True for a wide device or for any device that is not long.
    return LocalContext.current.isWideDevice || !LocalContext.current.isLongDevice
}
