/*
 * Wraps content in a light Material theme where primary and primaryVariant are both the palette's
 * primary colour and background and surface are white. All other colours keep the lightColors
 * defaults.
 */
package caldanor.compose.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.theme.PaletteColors

@Composable
fun MainPageTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colors = lightColors(
            primary = PaletteColors.primaryColor,
            primaryVariant = PaletteColors.primaryColor,
            background = Color.White,
            surface = Color.White
        ),
        content = content
    )
}
