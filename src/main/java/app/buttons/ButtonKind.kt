/*
 * Each button kind carries its display color from the shared palette.
 */
package app.buttons

import androidx.compose.ui.graphics.Color
import app.theme.PaletteColors

enum class ButtonKind(val color: Color) {
    Cancel(PaletteColors.cancelColor),
    NormalAction(PaletteColors.normalActionColor),
    DangerAction(PaletteColors.dangerActionColor)
}
