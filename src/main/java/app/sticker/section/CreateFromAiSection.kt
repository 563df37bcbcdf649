/*
 * Renders a titled section holding one tappable card, and passes taps on to the caller's onClick.
 * The public composable stacks a heading row above the card. The heading row is bold text plus a
 * small image. The private card composable draws an accent-colored rounded box containing an icon
 * and a one-line label with a trailing image, and overlays a badge on the box. No state is held;
 * onClick is passed unchanged from the section to the card's clickableItem modifier.
 */
package app.sticker.section

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors
import compose.extension.clickableItem
import sticker.R

@Composable
fun CreateFromAiSection(modifier: Modifier = Modifier, onClick: () -> Unit = {}) {
    // The caller's modifier comes first and the 16dp padding after it, so the padding sits inside
    // any size or background the caller sets. Children stack from the top with 16dp gaps.
    Column(
        modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.create_from_ai_title),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = 15.sp,
                    fontWeight = FontWeight(700),
                    lineHeight = 15.sp
                )
            )
            // A null contentDescription leaves the image out of accessibility output, and its
            // fixed 24x14dp size does not follow the text's sp size.
            Image(
                painter = painterResource(R.drawable.create_from_ai_title_icon),
                contentDescription = null,
                modifier = Modifier.size(24.dp, 14.dp)
            )
        }
        // Only onClick is forwarded, so the card uses its default Modifier and takes the size of
        // its content.
        GoogleAiCreateItemButton(onClick = onClick)
    }
}

@Composable
private fun GoogleAiCreateItemButton(modifier: Modifier = Modifier, onClick: () -> Unit = {}) {
    val shape = RoundedCornerShape(8.dp)
    // Background and clip share the same 8dp shape, and clip comes before clickableItem. Whatever
    // clickableItem draws, and every child including the badge, is therefore confined to the
    // rounded corners.
    Box(
        modifier
            .background(
                PaletteColors.accentColor,
                shape
            )
            .clip(shape)
            .clickableItem(onClick = onClick)
    ) {
        // Content is inset 16dp horizontally and 12dp vertically. The badge box is declared after
        // this column, so it draws on top of it.
        Column(
            Modifier.padding(16.dp, 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Color.Unspecified keeps the drawable's own colors instead of applying the default
            // icon tint.
            Icon(
                painter = painterResource(R.drawable.google_ai_create_item_icon),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Color.Unspecified
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.google_ai_create_item_title),
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 11.sp,
                    maxLines = 1
                )

                // Only the height is fixed, so the width follows the painter's intrinsic aspect
                // ratio.
                Image(
                    painter = painterResource(R.drawable.google_ai_create_item_title_icon),
                    contentDescription = null,
                    modifier = Modifier.height(10.dp)
                )
            }
        }
        // Badge pinned to the top end corner of the button.
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .background(
                    PaletteColors.primary,
                    RoundedCornerShape(bottomStart = 8.dp)
                )
                .padding(10.dp, 6.dp, 8.dp, 6.dp),
            contentAlignment = Alignment.Center
        ) {
            // The badge rounds only its bottom start corner, and its outer corner is rounded by
            // the card's clip. Its padding is 10dp start, 6dp top, 8dp end and 6dp bottom.
            Text(
                text = stringResource(R.string.google_ai_create_item_badge),
                color = Color.White,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 8.sp
            )
        }

    }
}
