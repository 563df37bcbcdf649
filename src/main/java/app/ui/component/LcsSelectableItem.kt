/*
 * Wraps SelectableItem with fixed checked and unchecked drawables and a 17 sp primary-text style.
 * The caller's title, selection state, click handler, modifier, background color and enabled flag
 * pass through unchanged.
 */
package app.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors
import qp.R.drawable as DrawableIds

@Composable
fun LcsSelectableItem(
    itemTitle: String,
    selected: Boolean,
    onItemClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    enabled: Boolean = true
) {
    val checkedIcon: Painter = painterResource(DrawableIds.selectable_item_checked)
    val uncheckedIcon: Painter = painterResource(DrawableIds.selectable_item_unchecked)

    // The arguments are positional, so they must follow SelectableItem's parameter order. Both
    // icons are Painters, so swapping them would still compile and show the wrong state.
    SelectableItem(
        itemTitle,
        selected,
        onItemClick,
        checkedIcon,
        uncheckedIcon,
        modifier,
        TextStyle(
            color = PaletteColors.primaryText,
            fontSize = 17.sp
        ),
        color,
        enabled
    )
}
