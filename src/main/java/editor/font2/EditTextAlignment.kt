/*
 * Shows a row of three tappable alignment options, each drawn as an icon above a small caption.
 * AlignmentPicker gets the list of options from alignmentsFor. For each option it finds the icon
 * through getAlignmentIconRes and the caption through getAlignmentTitle. A tap returns that
 * TextAlignment through onAlignmentClick. The picker holds no state of its own, so the caller
 * decides what a tap changes and whether the picker is shown again.
 */
package editor.font2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import compose.extension.clickableItem
import app.imagesource.TextAlignment
import app.overlay.Orientation
import app.theme.PaletteColors.secondaryTextColor as SecondaryTextColor
import editor.ui.DrawableIds
import editor.ui.R

/**
 * Text alignment picker for horizontal (left/center/right) or vertical (top/center/bottom) text.
 */
@Composable
fun AlignmentPicker(
    orientation: Orientation,
    onAlignmentClick: (TextAlignment) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The order of this list is the left-to-right order of the buttons on screen.
    val alignments = alignmentsFor(orientation)

    // Arrangement.spacedBy keeps its default start alignment here, so the options stay packed from
    // the left, 16 dp apart, and any extra width of the full-width row is left empty at the end.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each option is a column whose whole area is clickable, so tapping the caption acts like
        // tapping the icon. Each click lambda captures its own alignment value.
        alignments.forEach { alignment ->
            Column(
                modifier = Modifier
                    .wrapContentSize()
                    .clickableItem { onAlignmentClick(alignment) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The content description is null, so the caption Text below is the only label for
                // this option.
                Image(
                    painterResource(getAlignmentIconRes(alignment, orientation)),
                    null,
                    modifier = Modifier
                        .size(48.dp),
                )
                Text(
                    text = getAlignmentTitle(alignment),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = SecondaryTextColor,
                    fontSize = 9.sp,
                )
            }
        }
    }
}

/**
 * Any orientation other than HORIZONTAL gets the vertical set. Center appears in both lists, while
 * Left and Right appear only in the horizontal set and Top and Bottom only in the vertical set.
 */
private fun alignmentsFor(orientation: Orientation) =
    if (orientation == Orientation.HORIZONTAL) {
        listOf(
            TextAlignment.Left,
            TextAlignment.Center,
            TextAlignment.Right,
        )
    } else {
        listOf(
            TextAlignment.Top,
            TextAlignment.Center,
            TextAlignment.Bottom,
        )
    }

/**
 * The when has no else branch, so it must cover every TextAlignment case. A new case needs a title
 * here before this compiles.
 */
@Composable
private fun getAlignmentTitle(alignment: TextAlignment): String {
    return when (alignment) {
        TextAlignment.Left -> stringResource(R.string.alignLeft)
        TextAlignment.Center -> stringResource(R.string.alignCenter)
        TextAlignment.Right -> stringResource(R.string.alignRight)
        TextAlignment.Top -> stringResource(R.string.alignTop)
        TextAlignment.Bottom -> stringResource(R.string.alignBottom)
    }
}

/**
 * Get alignment icon resource based on alignment and orientation.
 */
private fun getAlignmentIconRes(alignment: TextAlignment, orientation: Orientation): Int {
    // Center is the only alignment whose icon depends on orientation. For example, (Center,
    // HORIZONTAL) gives alignCenterHorizontalIcon and (Center, VERTICAL) gives
    // alignCenterVerticalIcon, while the other four alignments map the same way in either branch
    // they belong to.
    val isHorizontal = orientation == Orientation.HORIZONTAL
    
    return if (isHorizontal) {
        // Horizontal text alignments (left/center/right)
        when (alignment) {
            TextAlignment.Left -> DrawableIds.alignLeftIcon
            TextAlignment.Center -> DrawableIds.alignCenterHorizontalIcon
            TextAlignment.Right -> DrawableIds.alignRightIcon
            else -> DrawableIds.alignLeftIcon // Fallback to left for invalid horizontal alignment
        }
    } else {
        // Vertical text alignments (top/center/bottom)
        when (alignment) {
            TextAlignment.Center -> DrawableIds.alignCenterVerticalIcon
            TextAlignment.Top -> DrawableIds.alignTopIcon
            TextAlignment.Bottom -> DrawableIds.alignBottomIcon
            else -> DrawableIds.alignTopIcon // Fallback to top for invalid vertical alignment
        }
    }
}
