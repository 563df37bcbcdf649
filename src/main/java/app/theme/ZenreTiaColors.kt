package app.theme

import androidx.compose.ui.graphics.Color

// The AI sticker screens' backgrounds (zenretia/ui): three soft glows behind the style and
// unsupported-device screens, and the cards of the guideline sheet and the device notice.
val BackgroundGlowTopLeft = Color(0xFFFFB3D9)
val BackgroundGlowRight = Color(0xFFA8D8FF)
val BackgroundGlowBottom = Color(0xFFB8F5C8)
val GuidelineCardBackground = grayF5
val cardBackgroundColor = grayFC
