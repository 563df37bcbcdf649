package app.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/** The dimmed backdrop of the trimming screens' tutorial overlays. */
val tutorialMaterialBackgroundColor = Color(0xCC000000)

/** The card behind each page of the grab-cut tutorial, dark under its white texts and page dots. */
val tutorialPageBackgroundColor = Color(0xFF333333)

val tutorialTitleTextStyle = TextStyle(color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)

val tutorialDescriptionTextStyle = TextStyle(color = Color.White, fontSize = 14.sp, textAlign = TextAlign.Center)

val pagerIndicatorActiveColor = Color.White

val pagerIndicatorInactiveColor = Color(0x66FFFFFF)
