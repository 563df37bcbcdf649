/*
 * Shared Compose text styles for titles, body text, captions and labels. Body and label styles are
 * centered with fixed line heights, and caption and label colors come from theme constants.
 */
package app.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

val titleStyle = TextStyle(
    color = Color.White,
    fontSize = 24.sp,
    fontWeight = FontWeight.Bold,
)

val bodyStyle = TextStyle(
    color = Color.White,
    fontSize = 15.sp,
    lineHeight = 20.sp,
    textAlign = TextAlign.Center,
)

val captionStyle = TextStyle(
    color = CaptionTextColor,
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold,
)

val labelStyle = TextStyle(
    color = LabelTextColor,
    fontSize = 14.sp,
    lineHeight = 19.sp,
    textAlign = TextAlign.Center,
)
