/*
 * Draws one tappable list row with a title on the left and a check mark on the right, and can add
 * a divider along the bottom edge. A Box stacks the content Row and the divider. The caller's
 * onItemClick runs when the row is tapped. The checked flag changes only the trailing image, so
 * the row keeps the same layout in both states.
 */
package app.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.design.R
import compose.extension.rippleClickable

@Composable
fun CheckableItem(
    itemTitle: String,
    checked: Boolean,
    onItemClick: () -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = LocalTextStyle.current,
    backgroundColor: Color = MaterialTheme.colorScheme.background,
    showDivider: Boolean = true,
    maxLines: Int = 1
) {
    // The caller's modifier is applied first, followed by the background, the fixed height and the
    // click handler, so the click area covers the whole tinted, fixed-height box.
    Box(
        modifier = modifier
            .background(backgroundColor)
            .height(dimensionResource(R.dimen.checkable_item_height))
            .rippleClickable(
                onClick = onItemClick
            )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(R.dimen.checkable_item_horizontal_padding)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all the width the 21dp image does not take, so a long
            // title is cut with an ellipsis after maxLines instead of pushing the check mark out
            // of the row.
            Text(
                itemTitle,
                Modifier
                    .padding(end = dimensionResource(R.dimen.checkable_item_title_end_padding))
                    .weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                style = textStyle
            )
            // contentDescription is null, so accessibility services treat the image as decorative
            // and the check state is not announced.
            Image(
                painter = if (checked) {
                    painterResource(R.drawable.ic_checked)
                } else {
                    // Otherwise place a transparent placeholder to keep the alignment
                    ColorPainter(Color.Transparent)
                },
                contentDescription = null,
                modifier = Modifier.size(21.dp, 16.dp),
                alignment = Alignment.Center
            )
        }
        // The divider is aligned to the bottom inside the Box, so it lies over the Row and adds no
        // height to the item.
        if (showDivider) {
            HorizontalItemDivider(
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}
