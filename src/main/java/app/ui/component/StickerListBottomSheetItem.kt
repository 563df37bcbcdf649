/*
 * Holds one clickable entry: its title, click callback and enabled flag, with a 14 sp bold
 * centered text style and ButtonVariant.Default. Being a data class, equality includes onClick,
 * and lambdas compare by identity.
 */
package app.ui.component

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

data class StickerListBottomSheetItem(
    val title: String,
    val onClick: () -> Unit,
    val enabled: Boolean = true,
    val textStyle: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    ),
    val buttonStyle: ButtonVariant = ButtonVariant.Default
)
