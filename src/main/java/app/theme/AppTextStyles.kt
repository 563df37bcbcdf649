package app.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/**
 * Text styles the components take as defaults.
 */
object AppTextStyles {
    val body = TextStyle(
        color = gray11,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    )
}
