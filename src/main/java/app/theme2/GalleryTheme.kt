/*
 * Wraps composable content in a MaterialTheme with a fixed dark palette and sets the status-bar
 * icon appearance from a SideEffect. When darkTheme is true, it also overrides LocalDensity so
 * that text ignores the system font scale.
 */
package app.theme2

import android.app.Activity
import android.view.View
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import androidx.core.view.WindowCompat
import app.theme.PaletteColors

/**
 * GalleryTheme provides theme context for [content].
 */
@Composable
fun GalleryTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit,
) {
    val view = LocalView.current
    if (!view.isInEditMode) {
        SideEffect {
            setLightStatusBars(view)
        }
    }

    // Only fontScale is replaced and density is kept, so with darkTheme true and a system
    // fontScale of 1.3, text in sp is sized as if the scale were 1.0.
    val density = LocalDensity.current.density
    // When the flag is set, the system font scale is ignored.
    CompositionLocalProvider(
        LocalDensity provides Density(
            density = density,
            fontScale = if (darkTheme) 1f else LocalDensity.current.fontScale,
        ),
    ) {
        MaterialTheme(
            colors = darkColors(
                primary = Color.White,
                primaryVariant = Color.White,
                background = PaletteColors.background,
                surface = Color.Black,
                onBackground = Color.White,
                onSurface = Color.White,
            ),
            content = content,
        )
    }
}

private fun setLightStatusBars(view: View) {
    // Requires view.context to be an Activity itself; any other context makes this cast throw.
    val window = (view.context as Activity).window
    val insetsController = WindowCompat.getInsetsController(window, window.decorView)
    // Setting this to false asks for light status-bar icons, which suit the dark palette.
    insetsController.isAppearanceLightStatusBars = false
}
