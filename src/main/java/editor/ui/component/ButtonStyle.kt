/*
 * Gives each button style the palette color it uses.
 */
package editor.ui.component

import androidx.compose.ui.graphics.Color
import app.theme.PaletteColors

enum class ButtonStyle(val color: Color) {
    Normal(PaletteColors.white),
    Danger(PaletteColors.dangerActionColor)
}
