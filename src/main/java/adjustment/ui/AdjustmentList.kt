/*
 * Renders a set of adjustment items as tappable icon-and-label cells, laid out as a padded grid, a
 * plain flow, or a horizontal scrolling row depending on the layout mode. AdjustmentList builds a
 * renderer for each index that works out whether the item is selected and whether it carries a
 * value, then hands it to AdjustmentContent. AdjustmentContent measures the widest label once per
 * item list to size the cells, never below minCellWidth, and picks the layout by mode. One
 * LazyListState is shared by the two lazy-row layouts and by an effect that runs once and scrolls
 * to the initially selected item.
 */
package adjustment.ui

import adjustment.AdjustmentUiItemModel
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.linecorp.caldanor.filter.core.FilterType
import compose.extension.SpaceBetweenWithLastRowStart
import androidx.compose.foundation.clickable
import adjustmentlist.PhoneLayout
import adjustmentlist.Settings
import adjustmentlist.TabletLayout
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import app.theme.PaletteColors

/**
 * Shared by the visible label Text and the width measurement in AdjustmentContent, so measured
 * widths match the rendered labels only while both use this style.
 */
private val defaultTextStyle = TextStyle(
    fontSize = 9.sp,
)

/**
 * Serves both as the icon size in AdjustmentItem and as the lower bound on cell width; gridSpacing
 * is the base spacing that GridContent shrinks as cells widen.
 */
private val minCellWidth = 48.dp
private val gridSpacing = 8.dp

@Composable
fun AdjustmentList(
    layoutMode: Settings,
    adjustmentUiItems: ImmutableList<AdjustmentUiItemModel>,
    adjustmentValueMap: ImmutableMap<FilterType.AdjustmentType, Float>,
    selected: AdjustmentUiItemModel?,
    onItemSelected: (AdjustmentUiItemModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Created here so the scroll effect below and the lazy-row layouts work on the same state; the
    // grid and side-panel flow layouts do not use it.
    val lazyState = rememberLazyListState()
    // Renderer that takes an index into adjustmentUiItems. A type missing from the value map
    // counts as 0, so it shows no dot. Selection compares adjustmentType only, so a null selection
    // matches no item.
    val renderAdjustmentItem: @Composable (Int) -> Unit = { index ->
        val item = adjustmentUiItems[index]
        AdjustmentItem(
            item = item,
            isSelected = selected?.adjustmentType == item.adjustmentType,
            hasValue = adjustmentValueMap.getOrDefault(item.adjustmentType, 0.0F) != 0.0F,
            onClick = {
                onItemSelected(it)
            },
        )
    }
    AdjustmentContent(
        layoutMode = layoutMode,
        listState = lazyState,
        adjustmentUiItems = adjustmentUiItems,
        itemContent = renderAdjustmentItem,
        modifier = modifier,
    )
    // Bring the initially selected item into view.
    LaunchedEffect(Unit) {
        // indexOfFirst gives -1 when nothing matches or selected is null, and the range check then
        // skips scrolling. Because the effect is keyed on Unit it runs on first composition only,
        // so a later change of selected does not scroll.
        val selectedIndex = adjustmentUiItems.indexOfFirst {
            it.adjustmentType == selected?.adjustmentType
        }
        if (selectedIndex in adjustmentUiItems.indices) {
            lazyState.scrollToItem(selectedIndex)
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun GridContent(
    itemCount: Int,
    itemWidth: Dp,
    itemContent: @Composable (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The wider the items get beyond the minimum cell, the tighter the spacing.
    val icWidth = (itemWidth - minCellWidth).coerceAtLeast(0.dp)
    // Worked example: itemWidth 52dp gives icWidth 4dp and spacing 8 - 4 = 4dp; at 48dp the
    // spacing stays 8dp; at 54dp or wider it floors at 2dp.
    val sidePadding = (gridSpacing - icWidth).coerceAtLeast(2.dp)
    FlowRow(
        modifier = modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth(),
        horizontalArrangement = SpaceBetweenWithLastRowStart(
            sidePadding,
            { itemCount },
            Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
        ),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // Every cell is given the same itemWidth, so cells line up in columns whatever the length
        // of their own label.
        repeat(itemCount) { idx ->
            Box(
                modifier = Modifier.width(itemWidth),
                contentAlignment = Alignment.TopCenter,
            ) {
                itemContent(idx)
            }
        }
    }
}

@Composable
private fun ListContent(
    listState: LazyListState,
    itemCount: Int,
    itemWidth: Dp,
    itemContent: @Composable (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Centers the row within the full width, so a row narrower than the available space sits in
    // the middle.
    Box(
        modifier = modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Cells get the shared itemWidth here too, matching the grid so labels of different
            // lengths take equal slots.
            items(itemCount) { idx ->
                Box(
                    modifier = Modifier.width(itemWidth),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    itemContent(idx)
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AdjustmentContent(
    layoutMode: Settings,
    listState: LazyListState,
    adjustmentUiItems: ImmutableList<AdjustmentUiItemModel>,
    itemContent: @Composable (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val measurer = rememberTextMeasurer()
    val context = LocalContext.current
    val localDensity = LocalDensity.current
    // Widest label among all items, measured with the label style.
    val maxWidth = remember(adjustmentUiItems) {
        // maxOf throws on an empty list, so this composable needs at least one item. The result is
        // remembered for each list instance, so the labels are re-measured only when a different
        // list is passed.
        adjustmentUiItems.maxOf {
            localDensity.run {
                // The measured width comes back in pixels and is converted to dp with the current
                // density.
                measurer
                    .measure(
                        text = context.getString(it.displayNameResId),
                        style = defaultTextStyle,
                    )
                    .size
                    .width
                    .toDp()
            }
        }
    }
    // Example: if the widest label is 40dp the cells are 48dp; if it is 60dp the cells are 60dp.
    val icWidth = maxWidth.coerceAtLeast(minCellWidth)
    when (layoutMode) {
        TabletLayout -> {
            GridContent(
                itemCount = adjustmentUiItems.size,
                itemWidth = icWidth,
                itemContent = itemContent,
                modifier = modifier,
            )
        }
        // Side panel has no fixed cell width: each item takes its natural width and wraps with
        // 16dp gaps in both directions and no outer padding.
        Settings.EditorLayout.SidePanel -> {
            val sidePadding = 16.dp
            FlowRow(
                modifier = modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(sidePadding),
                verticalArrangement = Arrangement.spacedBy(sidePadding),
            ) {
                repeat(adjustmentUiItems.size) { idx ->
                    itemContent(idx)
                }
            }
        }
        PhoneLayout -> {
            ListContent(
                listState = listState,
                itemCount = adjustmentUiItems.size,
                itemWidth = icWidth,
                itemContent = itemContent,
                modifier = modifier,
            )
        }
        // Sheet row scrolls with the shared list state but, unlike ListContent, has no content
        // padding and no fixed item width.
        Settings.EditorLayout.Sheet -> {
            LazyRow(
                modifier = modifier,
                state = listState,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                items(adjustmentUiItems.size) { idx ->
                    itemContent(idx)
                }
            }
        }
    }
}

@Composable
private fun AdjustmentItem(
    item: AdjustmentUiItemModel,
    isSelected: Boolean,
    hasValue: Boolean,
    modifier: Modifier = Modifier,
    onClick: (AdjustmentUiItemModel) -> Unit = {},
) {
    // The whole column is the click target, and it passes the item back so the caller can mark it
    // selected.
    Column(
        modifier = modifier
            .clickable {
                onClick(item)
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val dotColor = if (isSelected) {
            PaletteColors.accent
        } else {
            PaletteColors.secondaryContent
        }
        // When there is no value, a 4dp Spacer takes the dot's place, so the icon does not move up
        // or down as values appear or clear.
        if (hasValue) {
            Box(
                modifier = Modifier
                    .size(4.dp)
                    .clip(CircleShape)
                    .background(dotColor),
            )
        } else {
            Spacer(modifier = Modifier.height(4.dp))
        }
        val textColor = if (isSelected) {
            PaletteColors.accent
        } else {
            PaletteColors.secondaryContent
        }
        // Selected and normal states use different drawables, and the label resource also serves
        // as the content description.
        Image(
            painter = painterResource(
                if (isSelected) {
                    item.selectedResId
                } else {
                    item.normalResId
                },
            ),
            contentDescription = stringResource(item.displayNameResId),
            modifier = Modifier
                .padding(top = 8.dp)
                .size(minCellWidth),
        )
        // Kept to one line in the same style that AdjustmentContent measured, so the label fits
        // the computed cell width.
        Text(
            text = stringResource(item.displayNameResId),
            modifier = Modifier.padding(top = 6.dp),
            color = textColor,
            maxLines = 1,
            style = defaultTextStyle,
        )
    }
}
