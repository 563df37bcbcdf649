/*
 * Exposes the colors supplied through LocalColors to composables and derives the chat room
 * background from them. The background is a solid color, or the default image when surfaceChatRoom
 * is null.
 */
package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object StickerSimulatorTheme {
    val colors: SimulatorColors
        @Composable
        @ReadOnlyComposable
        get() = LocalColors.current

    val backgroundConfig: BackgroundConfig
        @Composable
        @ReadOnlyComposable
        get() {
            return colors.surfaceChatRoom?.let {
                BackgroundConfig.ColorType(it)
            } ?: BackgroundConfig.default
        }
}
