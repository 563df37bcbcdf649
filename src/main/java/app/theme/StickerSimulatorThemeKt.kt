/*
 * Supplies the simulator color set to composables through LocalColors and draws the themed
 * background. StickerSimulatorTheme picks colors for a ThemeType, provides them to its content,
 * then sets the status bar color and passes the light-theme flag to the navigation bar setter.
 * StickerSimulatorBackground fills its modifier area with either a solid color or an image
 * resource stretched to fit, depending on the background configuration.
 */
package app.theme

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import app.extension.setNavigationBarColor
import app.extension.setStatusBarColor

/**
 * Static local, so content outside StickerSimulatorTheme reads the default colors.
 */
val LocalColors = staticCompositionLocalOf { defaultColors() }

private fun defaultColors(): SimulatorColors = SimulatorColors.default()

@Composable
fun StickerSimulatorBackground(
    modifier: Modifier = Modifier,
) {
    val backgroundConfig = StickerSimulatorTheme.backgroundConfig
    when (backgroundConfig) {
        is BackgroundConfig.ColorType -> {
            Box(
                modifier = modifier.background(backgroundConfig.color)
            )
        }
        is BackgroundConfig.ImageType -> {
            Image(
                painter = painterResource(backgroundConfig.resId),
                contentDescription = null,
                modifier = modifier,
                contentScale = ContentScale.FillBounds,
            )
        }
    }
}

@Composable
fun StickerSimulatorTheme(
    themeType: ThemeType,
    content: @Composable () -> Unit
) {
    val colors = SimulatorColors.forTheme(themeType)
    CompositionLocalProvider(
        LocalColors provides (colors),
        content = content
    )
    setStatusBarColor()
    setNavigationBarColor(themeType.isLightTheme)
}
