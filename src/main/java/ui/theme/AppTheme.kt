/*
 * Wraps content in MaterialTheme and picks the dark or light palette from the system setting,
 * unless the caller passes darkTheme.
 */
package ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import app.theme.PaletteColors

/**
 * Light and dark palettes share primary and secondary and differ only in onPrimary: secondary
 * here, accent in dark.
 */
private val lightColors =
    lightColors(
        primary = PaletteColors.primaryColor,
        secondary = PaletteColors.secondaryColor,
        onPrimary = PaletteColors.secondaryColor,
    )

private val darkColors =
    darkColors(
        primary = PaletteColors.primaryColor,
        secondary = PaletteColors.secondaryColor,
        onPrimary = PaletteColors.accentColor,
    )

@Composable
fun AppTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(colors = if (darkTheme) darkColors else lightColors, content = content)
}
