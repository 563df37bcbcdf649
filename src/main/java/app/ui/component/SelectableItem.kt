/*
 * Renders a single-line row with a title on the left and a selected or unselected icon on the
 * right, with a divider along the bottom when enabled. The caller owns the selected flag, which
 * picks between the two painters, and the row only reports clicks through onItemClick.
 */
package app.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.common.R
import compose.extension.clickableItem

// Composable function to represent each selectable item
@Composable
fun SelectableItem(
    itemTitle: String,
    selected: Boolean,
    onItemClick: () -> Unit,
    selectedIconPainter: Painter,
    unselectedIconPainter: Painter,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = LocalTextStyle.current,
    color: Color = Color.Transparent,
    enabled: Boolean = true,
) {
    // The caller's modifier comes first, so its padding or size applies outside the background.
    // The height resource then fixes the row height, and the click area covers the whole box.
    Box(
        modifier =
            modifier
                .background(color)
                .height(dimensionResource(R.dimen.selectable_item_height))
                .clickableItem(onClick = onItemClick),
    ) {
        // The horizontal padding is inside the full width, so the text and icon are inset while
        // the box background still spans edge to edge.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dimensionResource(R.dimen.selectable_item_horizontal_padding)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all the width left after the 22 dp icon, and the end
            // padding keeps a gap. A long title is cut to one line with an ellipsis instead of
            // pushing the icon out.
            Text(
                text = itemTitle,
                modifier =
                    Modifier
                        .padding(end = dimensionResource(R.dimen.selectable_item_title_end_padding))
                        .weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = textStyle,
            )

            Image(
                painter = if (selected) selectedIconPainter else unselectedIconPainter,
                contentDescription = null,
                modifier = Modifier.size(22.dp, 22.dp),
                alignment = Alignment.CenterEnd,
            )
        }

        // Divider drawn along the bottom edge of the item
        if (enabled) {
            // enabled is not passed to clickableItem; here it only decides whether the divider is
            // drawn over the row's bottom edge.
            HorizontalItemDivider(Modifier.align(Alignment.BottomCenter))
        }
    }
}
