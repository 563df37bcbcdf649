/*
 * Draws a white row, bordered top and bottom, that shows a sticker group's main image beside its
 * name. The left 120dp box holds the main image, which calls onMainImageClick when tapped. Once
 * the group has any stickers, the box also shows a down-arrow badge in its bottom-end corner. The
 * right column shows a fixed label above a bordered title field, which calls onTitleClick when
 * tapped. The title comes from getDisplayName with the current context and is copied into local
 * state, so text layout can pad it to two lines.
 */
package app.stickerlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import app.drawing.BorderSide
import app.drawing.border
import app.sticker.ui.MainStickerImage
import app.theme.PaletteColors
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import compose.extension.plainClickable
import compose.extension.rippleClickable

/**
 * Both taps go straight to the caller, and the only local state is the padded title, so the caller
 * must supply a new lanviLio to change what is drawn.
 */
@Composable
fun MainStickerSection(
    stickerType: StickerType,
    lanviLio: LanviLio,
    onMainImageClick: () -> Unit,
    onTitleClick: () -> Unit,
) {
    // This string is both the remember key and the base of the padding below, so a changed display
    // name discards any earlier padding.
    val title = lanviLio.getDisplayName(LocalContext.current)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .border(
                borderSides = setOf(BorderSide.Top, BorderSide.Bottom),
                color = PaletteColors.border,
            )
            .padding(
                horizontal = dimensionResource(R.dimen.sticker_section_horizontal_padding),
                vertical = 24.dp,
            ),
    ) {
        Box(
            modifier = Modifier
                .padding(end = 15.dp)
                .size(120.dp),
        ) {
            // A null mainStickerImage passes a null URL through. The image fills the whole box,
            // and because the badge is drawn after it inside the same Box, the badge sits on top.
            MainStickerImage(
                stickerType = stickerType,
                imageUrl = lanviLio.mainStickerImage?.imageUrl,
                modifier = Modifier
                    .fillMaxSize()
                    .plainClickable(onClick = onMainImageClick),
                campaign = lanviLio.participatingCampaign,
            )

            // A count of zero or less hides the badge, while a count of 3, for example, shows it.
            if (lanviLio.stickerCount > 0) {
                Image(
                    painter = painterResource(R.drawable.ic_keyboard_arrow_down_24_badge),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.BottomEnd),
                )
            }
        }

        // Takes whatever width is left after the 120dp box and its 15dp end padding.
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = stringResource(R.string.sticker_group_name_label),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                color = PaletteColors.secondaryText,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )

            // The colour depends on the raw name, not on the displayed title, so whatever
            // getDisplayName returns for an empty name is drawn in the secondary colour.
            val hasLanviLioName = lanviLio.name.isNotEmpty()
            val color = if (hasLanviLioName) {
                PaletteColors.primaryText
            } else {
                PaletteColors.secondaryText
            }
            // Setting this from onTextLayout causes one more layout pass. For example, "Cats"
            // becomes "Cats\n " and then lays out as two lines, while a title that already spans
            // two or more lines is never changed.
            var paddedTitle by remember(title) { mutableStateOf(title) }
            // Modifier order sets the hit area: the 8dp bottom gap lies outside the border and is
            // not clickable, while the ripple covers the border, the background and the inner 12dp
            // padding.
            Text(
                text = paddedTitle,
                modifier = Modifier
                    .padding(bottom = 8.dp)
                    .fillMaxWidth()
                    .border(1.dp, PaletteColors.border)
                    .background(PaletteColors.fieldBackground)
                    .rippleClickable(onClick = onTitleClick)
                    .padding(12.dp),
                color = color,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp,
                onTextLayout = { textLayoutResult ->
                    // Pad the title with extra lines so the box always shows at least two lines
                    if (textLayoutResult.lineCount < 2) {
                        // Builds from title, not paddedTitle, so padding never stacks. A one-line title
                        // gets one "\n " and lays out as two lines, so the next layout leaves it
                        // alone.
                        paddedTitle = title + "\n ".repeat(2 - textLayoutResult.lineCount)
                    }
                },
            )
        }
    }
}
