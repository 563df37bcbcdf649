/*
 * Maps two flags to a menu text color: destructive picks the destructive or primary palette, and
 * enable picks that palette's enabled color or the disabled text color both palettes share.
 */
package app.seldanex

import androidx.compose.ui.graphics.Color
import app.theme.PaletteColors

internal object SeldaNexColors {
    private val defaultColors = ColorValue(
        enabled = PaletteColors.primaryText,
        disabled = PaletteColors.disabledText,
    )

    private val destructiveColors = ColorValue(
        enabled = PaletteColors.destructiveText,
        disabled = PaletteColors.disabledText,
    )

    /**
     * For example, enable = false returns disabledText whether or not destructive is set.
     */
    fun selectColor(enable: Boolean, destructive: Boolean): Color {
        val colors = if (destructive) destructiveColors else defaultColors
        return if (enable) colors.enabled else colors.disabled
    }

    private data class ColorValue(
        val enabled: Color,
        val disabled: Color,
    )
}
