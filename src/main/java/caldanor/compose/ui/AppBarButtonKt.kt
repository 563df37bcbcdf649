/*
 * Draws an app-bar icon button whose icon is tinted white when enabled and dark grey when
 * disabled. The icon is given no content description.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

val appBarButtonSize = 32.dp

val appBarIconPadding = 16.dp

val enabledTint = Color.White

val disabledTint = Color(0xFF303030)

@Composable
fun AppBarButton(
    painter: Painter,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    enabled: Boolean = true,
) {
    IconButton(onClick, modifier, enabled = enabled) {
        // Padding is applied before size, so the 32 dp icon sits inside 16 dp of padding on every
        // side and asks for 64 dp across in total.
        Icon(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.padding(appBarIconPadding).size(appBarButtonSize),
            tint = if (enabled) enabledTint else disabledTint
        )
    }
}
