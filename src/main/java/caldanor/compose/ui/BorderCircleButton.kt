/*
 * Draws a circular clickable container around any content, with a translucent white fill and an
 * opaque white ring. When disabled, the whole button, content included, drops to half opacity and
 * stops taking clicks.
 */
package caldanor.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private val borderWidth = 5.dp
/**
 * Despite its name, this translucent white is used as the circle's fill; the ring itself is drawn
 * in opaque Color.White.
 */
private val borderColor = Color.White.copy(alpha = 0.15f)

@Composable
fun BorderCircleButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable BoxScope.() -> Unit
) {
    // Clipping before clickable keeps the touch ripple inside the circle. Because the border comes
    // after the background in the chain, the 5 dp ring is painted over the fill's outer edge.
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .alpha(if (enabled) 1f else 0.5f)
            .clip(CircleShape)
            .background(
                color = borderColor,
                shape = CircleShape
            )
            .clickable(
                enabled = enabled,
                onClick = onClick
            )
            .border(
                width = borderWidth,
                color = Color.White,
                shape = CircleShape
            )
    ) {
        content()
    }
}
