/*
 * Shows a horizontal strip of layers that the user can reorder by long-press dragging and select
 * by tapping, inside a panel that animates in and out. The drag handlers first reorder a local
 * copy of the layer list so the row updates live. Only when the drag ends do they report a single
 * move to LayerPanelState. Scrolling during a drag goes through a channel to one coroutine, and
 * selection is always routed through onItemSelected so the selected item is the one that gets
 * drawn offset.
 */
package app.editor.layerorder

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.editor.LayerPanelState
import kotlinx.coroutines.channels.Channel
import compose.extension.safePerformHapticFeedback

@Composable
fun AnimatedLayerOrderPanel(
    visible: Boolean,
    layerOrderUIState: LayerPanelState,
    backToRoot: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = expandVertically() + fadeIn(),
        exit = shrinkVertically() + fadeOut(),
    ) {
        LayerOrderPanel(layerOrderUIState)
    }

    // Keyed on the list size and visibility, so the panel returns to the root as soon as it is
    // visible with no layers, whether the list emptied while it was shown or it was opened with an
    // empty list.
    LaunchedEffect(layerOrderUIState.layerItems.size, visible) {
        if (layerOrderUIState.layerItems.size == 0 && visible) {
            backToRoot()
        }
    }
}

@Composable
fun LayerOrderPanel(
    layerOrderUIState: LayerPanelState,
    modifier: Modifier = Modifier,
) {
    // Created with no capacity, so trySend succeeds only while the scroll loop is waiting in
    // receive. Amounts sent while a scrollBy is still running are dropped instead of queued.
    val channel = remember { Channel<Float>() }
    val listState = rememberLazyListState()
    val dragOffset = remember { mutableFloatStateOf(0f) }
    val draggedItem: MutableState<LazyListItemInfo?> = remember {
        mutableStateOf(null)
    }
    val dragging = remember { mutableStateOf(false) }
    // A local state-list copy of layerItems that drag swaps can mutate. It is rebuilt, discarding
    // those swaps, whenever layerItems is replaced by a different instance.
    val layerList by remember(layerOrderUIState.layerItems) {
        derivedStateOf { layerOrderUIState.layerItems.toMutableStateList() }
    }
    // Moves one entry of the local copy only. The state is told about the final move once, in
    // onDragEnd.
    val layerOrderChanged = { indexFrom: Int, indexTo: Int ->
        val fromId = layerList.removeAt(indexFrom)
        layerList.add(indexTo, fromId)
    }
    val hapticFeedback = LocalHapticFeedback.current

    // Scrolls the row by the amounts requested while an item is dragged past its edges.
    LaunchedEffect(listState, channel) {
        while (true) {
            // Suspends until a drag sends an overshoot, then scrolls by that many pixels; negative
            // values scroll back toward the start.
            val availableHeight = channel.receive()
            listState.scrollBy(availableHeight)
        }
    }

    // A negative index means nothing is selected. Otherwise the row jumps to the selected item
    // only when it is not already among the visible items.
    LaunchedEffect(layerOrderUIState.indexOfSelected) {
        val index = layerOrderUIState.indexOfSelected
        if (index >= 0) {
            if (listState.layoutInfo.visibleItemsInfo.map { it.index }.contains(index).not())
                listState.scrollToItem(index)
        }
    }

    // The key changes on drag start and again on every swap, because each swap replaces
    // draggedItem. That gives a haptic tick for each, and no tick when draggedItem is cleared.
    LaunchedEffect(draggedItem.value) {
        if (draggedItem.value != null) {
            hapticFeedback.safePerformHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    with(LocalDensity.current) {
        val startPadding = 16.dp.toPx()
        LazyRow(
            modifier = modifier
                .fillMaxWidth()
                .pointerInput(layerOrderUIState.layerItems) {
                    detectDragGesturesAfterLongPress(
                        onDragStart = { offset ->
                            val customX = offset.x - startPadding
                            listState.layoutInfo.visibleItemsInfo.find {
                                (it.offset..it.offset + it.size).contains(customX.toInt())
                            }?.let { item ->
                                val id = layerOrderUIState.layerItems[item.index].layerId
                                draggedItem.value = item
                                dragging.value = true
                                // Selecting the pressed item makes it the one drawn with
                                // dragOffset below.
                                layerOrderUIState.onItemSelected(id)
                            }
                        },
                        onDragEnd = {
                            if (dragging.value) {
                                // current.index is the dragged item's position in the reordered
                                // local copy. targetIndex is the selected layer's position in the
                                // unchanged layerItems. For a layer dragged from 1 to 3, this
                                // calls onItemOrderChanged(1, 3), and nothing is called if it ends
                                // where it began.
                                draggedItem.value?.let { current ->
                                    layerOrderUIState.selectedItem?.layerId?.let { selectedId ->
                                        val targetIndex =
                                            layerOrderUIState.layerItems.indexOfFirst { it.layerId == selectedId }
                                        if (targetIndex >= 0 && current.index != targetIndex) {
                                            layerOrderUIState.onItemOrderChanged(
                                                targetIndex,
                                                current.index
                                            )
                                        }
                                        draggedItem.value = null
                                        dragOffset.value = 0F
                                        dragging.value = false
                                    }
                                }
                            }
                        },
                        onDragCancel = {
                            draggedItem.value = null
                            dragOffset.value = 0F
                            dragging.value = false
                        },
                        onDrag = { change, dragAmount ->
                            if (dragging.value) {
                                // The drag is consumed here so the LazyRow does not also scroll
                                // from it.
                                change.consume()
                                dragOffset.value += dragAmount.x
                                draggedItem.value?.let { current ->
                                    val currentOffset = current.offset + dragOffset.value
                                    val currentRight = currentOffset + current.size
                                    // Swapping depends on where the item's centre lands, not where
                                    // the finger is. For an item at offset 100 and size 80 with
                                    // dragOffset 70, the middle is 100 + 70 + 40 = 210.
                                    val currentMiddle = currentOffset + (current.size / 2)

                                    listState.layoutInfo.visibleItemsInfo.find { item ->
                                        (item.offset..item.offset + item.size)
                                            .contains(currentMiddle.toInt())
                                                && current.index != item.index
                                    }?.let { target ->
                                        val index = target.index
                                        layerOrderChanged(current.index, index)
                                        draggedItem.value = target
                                        // Compensates for the item now being laid out in the
                                        // target's slot. With a target at 184, dragOffset becomes
                                        // 70 + (100 − 184) = −14, so the drawn position stays 184
                                        // − 14 = 170, the same as the 100 + 70 it had before the
                                        // swap.
                                        dragOffset.value += (current.offset - target.offset)
                                    } ?: run {
                                        val availableStart =
                                            currentOffset.minus(listState.layoutInfo.viewportStartOffset)
                                        val availableEnd =
                                            currentRight.minus(listState.layoutInfo.viewportEndOffset)
                                        // The overshoot past the viewport: negative when the left
                                        // edge is before the viewport start, positive when the
                                        // right edge is after the viewport end, and zero while the
                                        // item fits. A left edge 12px before the start sends −12.
                                        val availableHeight = if (availableStart < 0)
                                            availableStart
                                        else if (availableEnd > 0)
                                            availableEnd
                                        else
                                            0F
                                        if (availableHeight != 0F) {
                                            val index = current.index
                                            // No scroll is requested while the dragged item is at
                                            // the first or last index, since there is nothing
                                            // further to move past in that direction.
                                            if (index != 0 && index != layerOrderUIState.lastIndex)
                                                channel.trySend(availableHeight)
                                        }
                                    }
                                }
                            }
                        }
                    )
                },
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)

        ) {
            // Items come from the local copy, so swaps made during a drag reorder the row
            // immediately.
            itemsIndexed(layerList) { index, layerItem ->
                val isSelected = layerOrderUIState.selectedItem?.layerId == layerItem.layerId
                // The first and last flags stay false while there is only one layer.
                val isFirstItem = layerOrderUIState.hasMultipleItems && index == 0
                val isLastItem =
                    layerOrderUIState.hasMultipleItems && index == layerOrderUIState.layerItems.lastIndex
                val onTap = {
                    if (!dragging.value) {
                        hapticFeedback.safePerformHapticFeedback(HapticFeedbackType.LongPress)
                        layerOrderUIState.onItemSelected(layerItem.layerId)
                    }
                }
                // Only the selected item follows dragOffset and is raised above its neighbours. It
                // gets no tap detector, so tapping it does not re-run onTap. Every other item is
                // selected by tapping.
                val layerItemModifier =
                    if (isSelected) Modifier
                        .zIndex(1.0F)
                        .graphicsLayer {
                            translationX = dragOffset.value
                            if (dragging.value) {
                                // Alpha is left at its default unless a drag is in progress, so
                                // the selected item looks translucent only while being dragged.
                                alpha = 0.75f
                            }
                        }
                    else Modifier
                        .pointerInput(layerItem.layerId) { detectTapGestures(onTap = { onTap() }) }
                LayerItem(
                    layerItem.data,
                    isFirstItem,
                    isLastItem,
                    isSelected,
                    layerItemModifier
                )
            }
        }
    }
}
