/*
 * Square tile that shows the deselect icon on a tile background. Selection fades its border in to
 * the accent color, and taps reach onClick only while the tile is not selected, so an already
 * selected tile cannot be clicked again.
 */
package editor.ui.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.PaletteColors
import compose.extension.rippleClickable
import editor.ui.DrawableIds

@Composable
fun DeselectItem(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Animating the color instead of switching it makes the border fade in and out each time
    // selected changes.
    val selectedColor by animateColorAsState(
        label = "deselectItemSelection",
        targetValue = if (selected)
            PaletteColors.accent
        else
            Color.Transparent
    )
    val shape = RoundedCornerShape(4.dp)
    // Clipping comes before background and border, so all of them follow the 4 dp corners,
    // including the ripple. aspectRatio keeps the tile square at whatever width the caller's
    // modifier gives.
    Box(
        modifier = modifier.aspectRatio(1f)
            .clip(shape)
            .background(PaletteColors.tileBackground)
            .border(2.dp, selectedColor, shape)
            .rippleClickable(
                enabled = !selected,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // With a null contentDescription, the image gives accessibility services no label.
        Image(
            painter = painterResource(DrawableIds.deselectIcon),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
    }
}
