/*
 * Two status levels, each carrying the palette colour used to draw it.
 */
package app.ui.component

import androidx.compose.ui.graphics.Color
import app.theme.PaletteColors

enum class StatusTone(val color: Color) {
	Normal(PaletteColors.normalToneColor),
	Danger(PaletteColors.dangerToneColor);
}
