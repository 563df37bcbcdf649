/*
 * Builds the editor's bottom tool bar. The current EditorMode picks a tool list, and each tool
 * becomes an icon, a label and a click action that forwards the tool to
 * EditorMainToolActionHandler. The items are laid out in a horizontally scrolling row. Every item
 * gets the width of the widest measured label, which lets the bar work out where the focused tool
 * lies and scroll it to the centre.
 */
package editor.ui.root

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.compose.layout.useTabletLayout
import app.editor.EditorFocus
import app.editor.EditorMode
import app.editor.EditorTool
import app.editor.allTools
import app.editor.nonCropTools
import app.editor.primaryTools
import app.editor.toolOf
import app.theme.PaletteColors
import compose.extension.pxIntToDp
import editor.ui.R
import editor.ui.DrawableIds
import editor.ui.component.EditorToolBottomBarRowLayout
import editor.ui.component.EditorToolItem
import editor.ui.component.defaultLabelStyle
import flags.isEnabled
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList

/**
 * Gap between items on phones when there are five or fewer items.
 */
private val CenteredToolSpacing = 28.dp
private val ScrollableToolSpacing = 16.dp
/**
 * Gap used on tablets whatever the item count.
 */
private val EnabledToolSpacing = 16.dp
/**
 * Width of the phone end spacers drawn by ToolSelectionBox; getToolSpacing exposes it so the
 * scroll math uses the same start offset.
 */
private val ToolSpacing = 16.dp
/**
 * Floor for the shared item width, so items with short labels are still at least this wide.
 */
private val MinBottomBarWidth = 48.dp

fun getToolSpacing(): Dp = ToolSpacing

/**
 * Gradient stops for ScrollableIndicator, applied left to right.
 */
private val ToolIconColors = listOf(
    Color(0x80171717),
    Color(0xFF131313),
)

/**
 * Toggling enabled drives a Crossfade between a surface-coloured bar with clickable items and a
 * disabled bar with no container colour set.
 */
@Composable
fun EditorMainToolBottomBar(
    enabled: Boolean,
    editorMode: EditorMode,
    editorMainToolActionHandler: EditorMainToolActionHandler,
    editorState: EditorFocus,
    modifier: Modifier = Modifier,
    isTablet: Boolean = useTabletLayout(),
) {
    val tools = toolsForMode(editorMode)
    // Items and their click lambdas are rebuilt only when the tool list or the handler changes, so
    // the label measurement keyed on items below does not rerun on every recomposition.
    val items = remember(tools, editorMainToolActionHandler) {
        createToolItems(tools, editorMainToolActionHandler)
    }
    val context = LocalContext.current
    val textMeasurer = rememberTextMeasurer()

    // Widest label in pixels, so every item gets the same width
    val maxTextWidth = remember(items) {
        // Measures each label in the same style the items use; the tool list must not be empty,
        // because maxOf throws on an empty list.
        items.maxOf {
            textMeasurer.measure(context.getString(it.textResId), style = defaultLabelStyle).size.width
        }
    }
    // The widest label, converted to dp, becomes the width of every item; a label narrower than 48
    // dp still yields 48 dp.
    val itemMinWidth = maxTextWidth.pxIntToDp().coerceAtLeast(MinBottomBarWidth)

    Crossfade(
        targetState = enabled,
        modifier = modifier.width(IntrinsicSize.Min),
        label = "enabled",
    ) { visible ->
        val spacing = when {
            // Tablets always use 16 dp; phones use 28 dp for up to five items and 16 dp for more.
            isTablet -> EnabledToolSpacing
            items.size <= 5 -> CenteredToolSpacing
            else -> ScrollableToolSpacing
        }
        val scrollState = rememberScrollState()
        val density = LocalDensity.current

        // Scrolls the bar so that the focused tool sits in the middle of the viewport
        LaunchedEffect(editorState, tools, itemMinWidth, spacing) {
            val selectedTool = editorState.toolOf()
            if (selectedTool != null && (scrollState.canScrollForward || scrollState.canScrollBackward)) {
                val index = tools.indexOf(selectedTool)
                if (index >= 0) {
                    // Matches the leading spacer: phones start with ToolSpacing, while the tablet
                    // spacer is a weight and is counted as zero here.
                    val startPadding = if (isTablet) 0.dp else getToolSpacing()
                    val stepDp = itemMinWidth + spacing
                    // Assumes each item is exactly itemMinWidth wide and followed by one gap.
                    // Example on a phone: width 60 dp, spacing 16 dp and index 3 give 16 + 76 × 3
                    // = 244 dp, with the centre at 274 dp; at density 2 that is 548 px, and a 400
                    // px viewport scrolls to 548 − 200 = 348 px.
                    val selectedStartEdge = startPadding + stepDp * index
                    val centeredX = selectedStartEdge + itemMinWidth / 2
                    val px = with(density) { centeredX.toPx() }.toInt()
                    // Clamped at zero so that tools near the start never ask for a negative
                    // offset.
                    val target = (px - scrollState.viewportSize / 2).coerceAtLeast(0)
                    scrollState.animateScrollTo(target)
                }
            }
        }

        val containerColor = when (visible) {
            true -> PaletteColors.surface
            false -> Color.Unspecified
        }
        Box(
            contentAlignment = Alignment.Center,
        ) {
            EditorToolBottomBarRowLayout(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(scrollState),
                containerColor = containerColor,
            ) {
                ToolBarItems(
                    selectionBox = {
                        ToolSelectionBox(
                            isTablet = isTablet,
                        )
                    },
                    items = items,
                    visible = visible,
                    minItemWidth = itemMinWidth,
                    spacing = spacing,
                )
            }
            // maxValue stays Int.MAX_VALUE until the row has been measured, so the fade appears
            // only after layout and only while content remains to the right.
            if (scrollState.maxValue != Int.MAX_VALUE && scrollState.canScrollForward) {
                ScrollableIndicator(
                    modifier = Modifier
                        .align(Alignment.CenterEnd),
                )
            }
        }
    }
}

@Composable
private fun RowScope.ToolSelectionBox(isTablet: Boolean) {
    if (isTablet) {
        Spacer(Modifier.weight(1f))
    } else {
        Spacer(Modifier.width(ToolSpacing))
    }
}

@Composable
private fun RowScope.ToolBarItems(
    selectionBox: @Composable (RowScope.() -> Unit),
    items: List<EditorBottomBarItem>,
    visible: Boolean,
    minItemWidth: Dp,
    spacing: Dp,
) {
    // The selection box is drawn before the first item and again after the last, so both ends get
    // the same padding.
    selectionBox()

    items.forEachIndexed { index, item ->
        EditorToolItem(
            iconPainter = painterResource(item.iconResId),
            onClick = item.action,
            enabled = visible,
            label = stringResource(item.textResId),
            labelStyle = minItemWidth,
        )

        // Gaps go only between items, so n items get n − 1 spacers; the ends are padded by
        // selectionBox instead.
        if (index < items.lastIndex) {
            Spacer(Modifier.width(spacing))
        }
    }

    selectionBox()
}

@Composable
private fun ScrollableIndicator(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .width(38.dp)
            .fillMaxHeight()
            .background(Brush.horizontalGradient(ToolIconColors)),
    )
}

/**
 * Wraps each display item in a click lambda that captures the handler and that item.
 */
private fun createToolItems(
    bottomBarTools: List<EditorTool>,
    editorMainToolActionHandler: EditorMainToolActionHandler,
): PersistentList<EditorBottomBarItem> {
    return toToolDisplayItems(bottomBarTools)
        .map { item ->
            EditorBottomBarItem(
                iconResId = item.iconResId,
                textResId = item.textResId,
                action = { dispatchToolAction(editorMainToolActionHandler, item) },
            )
        }
        .toPersistentList()
}

private fun dispatchToolAction(
    editorMainToolActionHandler: EditorMainToolActionHandler,
    item: EditorToolDisplayItem,
) = editorMainToolActionHandler.onToolAction(item.tool)

/**
 * Maps each tool to its icon and label one to one and keeps the order. The when is used as a value
 * with no else branch, so every EditorTool case must be listed. The Shape label depends on
 * isEnabled at the moment of the call.
 */
fun toToolDisplayItems(sheetTools: List<EditorTool>): PersistentList<EditorToolDisplayItem> {
    return sheetTools.map { tool ->
        when (tool) {
            EditorTool.Crop -> EditorToolDisplayItem(
                iconResId = DrawableIds.crop,
                textResId = R.string.cropLabel,
                tool = tool,
            )
            EditorTool.Shape -> {
                EditorToolDisplayItem(
                    iconResId = DrawableIds.shape,
                    textResId = if (isEnabled) R.string.shapeNew else R.string.shape,
                    tool = tool,
                )
            }
            EditorTool.ObdeNex -> EditorToolDisplayItem(
                iconResId = DrawableIds.obdeNex,
                textResId = R.string.obdeNexLabel,
                tool = tool,
            )
            EditorTool.DecoSticker -> EditorToolDisplayItem(
                iconResId = DrawableIds.decoSticker,
                textResId = R.string.decoStickerLabel,
                tool = tool,
            )
            EditorTool.Text -> EditorToolDisplayItem(
                iconResId = DrawableIds.text,
                textResId = R.string.textLabel,
                tool = tool,
            )
            EditorTool.Brush -> EditorToolDisplayItem(
                iconResId = DrawableIds.brush,
                textResId = R.string.brushLabel,
                tool = tool,
            )
            EditorTool.Adjustment -> EditorToolDisplayItem(
                iconResId = DrawableIds.adjustment,
                textResId = R.string.adjustmentLabel,
                tool = tool,
            )
            EditorTool.Filter -> EditorToolDisplayItem(
                iconResId = DrawableIds.filter,
                textResId = R.string.filterLabel,
                tool = tool,
            )
        }
    }.toPersistentList()
}

/**
 * Main mode, and any mode other than Sheet, gets nonCropTools; Sheet is passed on to
 * toolsForSheetMode.
 */
fun toolsForMode(editorMode: EditorMode): List<EditorTool> {
    return when (editorMode) {
        is EditorMode.Main -> nonCropTools
        is EditorMode.Sheet -> toolsForSheetMode(editorMode)
        else -> nonCropTools
    }
}

/**
 * A collapsed sheet shows primaryTools; an expanded one shows allTools when isEnabled is true and
 * nonCropTools otherwise.
 */
private fun toolsForSheetMode(editorMode: EditorMode.Sheet): List<EditorTool> {
    return if (!editorMode.expanded) {
        primaryTools
    } else if (isEnabled) {
        allTools
    } else {
        nonCropTools
    }
}
