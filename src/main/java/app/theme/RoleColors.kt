package app.theme

import androidx.compose.ui.graphics.Color

/**
 * Top-level color roles the components import by name (app.theme.greenPrimary, ...), each one a
 * value of the palette in PaletteColors.kt.
 */
val greenPrimary: Color = green06C755

val textPrimary: Color = gray11

val dividerColor: Color = grayE8

val TooltipBackground: Color = blackAlphaCC

/**
 * Text colors of the simulator's caption and label styles (StickerSimulatorTextStyles.kt).
 */
val CaptionTextColor: Color = whiteAlphaEB

val LabelTextColor: Color = whiteAlphaB3

/** The animated border's default colour (editor/ui/component/AnimatedBorderKt.kt): the palette's border. */
val BorderColor: Color = grayE8
