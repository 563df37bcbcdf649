/*
 * Category tab that fills its parent and drops to 40% opacity when unselected. A 24 by 2 dp bar at
 * its bottom center fades to the accent color when the tab is selected. The caller's content is
 * drawn first so the bar overlays it, and taps always call onClick, even when the tab is already
 * selected.
 */
package editor.ui.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.PaletteColors
import compose.extension.rippleClickable

@Composable
fun EditorSheetCategoryItem(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Fades the indicator between transparent and the accent color whenever selected changes.
    val selectedColor by animateColorAsState(
        if (selected) PaletteColors.accent
        else Color.Transparent
    )
    val shape = RoundedCornerShape(2.dp)
    // The alpha applies to the whole box, so the content and the indicator dim together.
    Box(
        modifier = modifier
            .fillMaxSize()
            .alpha(if (selected) 1f else 0.4f)
            .rippleClickable(onClick = onClick)
    ) {
        content()
        // Declared after content, so it is drawn over it.
        Box(
            Modifier
                .size(24.dp, 2.dp)
                .background(selectedColor, shape)
                .align(Alignment.BottomCenter)
        )
    }
}
