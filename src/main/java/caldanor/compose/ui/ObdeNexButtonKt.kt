/*
 * Draws a fixed 40 dp rounded square with a white border around a 20 dp drawable. When disabled,
 * the button ignores clicks and is drawn at half opacity.
 */
package caldanor.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.drawables.R

val obdeNexButtonSize = 40.dp

private val iconSize = 20.dp

private val borderWidth = 2.dp

private val borderShape = RoundedCornerShape(8.dp)

@Composable
internal fun ObdeNexButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val alpha = if (enabled) 1.0f else 0.5f
    // Clip comes before clickable so the click ripple stays inside the rounded shape. The caller's
    // modifier is chained first, outside this fixed size and styling.
    val backgroundModifier = Modifier.alpha(alpha)
        .size(obdeNexButtonSize)
        .clip(borderShape)
        .clickable(enabled = enabled, onClick = onClick)
        .border(borderWidth, Color.White, borderShape)
    Box(modifier = modifier.then(backgroundModifier), contentAlignment = Alignment.Center) {
        // The image has no content description.
        Image(painterResource(R.drawable.ic_deco_frame), null, Modifier.size(iconSize))
    }
}
