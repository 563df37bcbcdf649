package app.buttons

import app.theme.PaletteColors

/**
 * Each kind's color is read from PaletteColors once, when the enum initializes.
 */
enum class ButtonKind(val color: Long) {
    Cancel(PaletteColors.cancelColor()),
    NormalAction(PaletteColors.normalActionColor()),
    DangerAction(PaletteColors.dangerActionColor())
}
