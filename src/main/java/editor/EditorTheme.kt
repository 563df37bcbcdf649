/*
 * Wraps content in a MaterialTheme with a black background and surface and the palette's primary
 * color, after replacing the ambient density so that in dark theme text ignores the system font
 * scale.
 */
package editor

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import app.theme.PaletteColors

/**
 * @param darkTheme when true, the font scale is fixed to 1
 */
@Composable
internal fun EditorTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current.density
    // For example, with a system font scale of 1.3, dark theme yields 1, so 14.sp renders as 14dp,
    // while light theme keeps 1.3.
    val dpFactor = when {
        darkTheme -> 1f
        else -> LocalDensity.current.fontScale
    }
    // Only the font scale is replaced; the screen density is passed through unchanged.
    CompositionLocalProvider(
        LocalDensity provides Density(density, dpFactor)
    ) {
        MaterialTheme(
            colors = lightColors(
                primary = PaletteColors.primary,
                primaryVariant = PaletteColors.primary,
                background = Color.Black,
                surface = Color.Black
            ),
            content = content
        )
    }
}
