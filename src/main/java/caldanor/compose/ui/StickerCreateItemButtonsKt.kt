/*
 * Draws sticker-creation tiles, each a rounded clickable box with a 32 dp icon above a short bold
 * label. Two public wrappers set the icon and background color for animated and static stickers.
 * They pass text, modifier and click handler to one private builder, so shape, padding and text
 * styling are changed in one place.
 */
package caldanor.compose.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.theme.PaletteColors

import compose.extension.rippleClickable

import icons.R.drawable as StickerIcons

/**
 * Because onClick has a default, a caller that omits it still gets a tile with the clickable
 * modifier applied, but a tap does nothing.
 */
@Composable
private fun StickerCreateItemButton(
    text: String,
    @DrawableRes drawable: Int,
    modifier: Modifier = Modifier,
    contentColor: Color = Color.White,
    containerColor: Color = PaletteColors.itemBackground,
    onClick: () -> Unit = { }
) {
    // The same shape instance is used for both the background and the clip, so the fill corners
    // match the clipping corners.
    val itemButtonShape = RoundedCornerShape(8.dp)
    // The clip comes before rippleClickable, so whatever that modifier draws stays inside the
    // rounded corners. The padding comes last, so the padded margin is also part of the click
    // target.
    Box(
        modifier = modifier
            .background(color = containerColor, shape = itemButtonShape)
            .clip(shape = itemButtonShape)
            .rippleClickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(space = 4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The icon has a null content description because the label names the tile.
            // Color.Unspecified turns off tinting, so the drawable keeps its own colors.
            Icon(
                painter = painterResource(id = drawable),
                contentDescription = null,
                modifier = Modifier
                    .size(size = 32.dp),
                tint = Color.Unspecified
            )
            // Line height equals font size, so wrapped label lines sit tightly together.
            Text(
                text = text,
                color = contentColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 11.sp
            )
        }
    }
}

@Composable
fun AnimatedStickerCreateItemButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = { }
) {
    StickerCreateItemButton(
        text = text,
        drawable = StickerIcons.animated_sticker_create,
        modifier = modifier,
        contentColor = Color.White,
        containerColor = PaletteColors.animatedItemBackground,
        onClick = onClick
    )
}

/**
 * This variant passes values equal to the builder's defaults, so only the drawable differs from a
 * bare builder call.
 */
@Composable
fun StaticStickerCreateItemButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = { }
) {
    StickerCreateItemButton(
        text = text,
        drawable = StickerIcons.static_sticker_create,
        modifier = modifier,
        contentColor = Color.White,
        containerColor = PaletteColors.itemBackground,
        onClick = onClick
    )
}
