/*
 * Renders the count as text using the sticker_count_label plural resource.
 */
package app.stickercount

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import app.R
import app.theme.PaletteColors

/** The number of stickers in a folder, as a short label ("8 stickers"). */
@Composable
fun StickerCountText(
    stickerCount: Int,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle(color = PaletteColors.textSecondary, fontSize = 12.sp),
) {
    // stickerCount is passed twice: first to choose the plural form, then as the format argument.
    // For example, 1 picks the singular form and inserts 1.
    Text(
        text = pluralStringResource(R.plurals.sticker_count_label, stickerCount, stickerCount),
        modifier = modifier,
        style = style,
    )
}
