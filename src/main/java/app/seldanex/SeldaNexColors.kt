package app.seldanex

import app.theme.PaletteColors

import o3.h0

private object SeldaNexColors {
    private val defaultColors = ColorValue(
        enabled = PaletteColors.primaryText(),
        disabled = PaletteColors.disabledText(),
    )

    private val destructiveColors = ColorValue(
        enabled = PaletteColors.destructiveText(),
        disabled = PaletteColors.disabledText(),
    )

    /**
     * destructive chooses the palette and enable chooses within it. Both palettes use the same
     * disabled colour.
     */
    fun selectColor(enable: Boolean, destructive: Boolean): h0 {
        val colors = if (destructive) destructiveColors else defaultColors
        return if (enable) colors.enabled else colors.disabled
    }

    private data class ColorValue(
        val enabled: h0,
        val disabled: h0,
    )
}
