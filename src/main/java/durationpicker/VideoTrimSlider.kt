/*
 * Shows a scrolling strip of video thumbnails under a fixed-length selection window framed by two
 * handles, and reports the chosen time range. The visible track (container width minus the two
 * handle widths) stands for maxDurationUs, so pixels and microseconds convert through pxPerUs. The
 * start time combines the list's scroll position with the left handle's offset. Dragging either
 * Thumb moves both edges, so the window keeps selectionWidthPx. Effects ask the caller for
 * thumbnails near the first visible item and report the range only after the user has changed it
 * and no scroll or drag is active, while TimeLine marks the playback time placed by
 * timeUsToPosition.
 */
package durationpicker

import android.util.Size
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.linecorp.caldanor.video.model.TimeRange
import compose.extension.pxIntToDp
import compose.extension.pxToDp
import compose.extension.dpToPx as toPx
import kotlinx.coroutines.CoroutineScope
import thumbnail.ThumbnailFrame as ThumbnailItem
import media.microsToDuration
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import androidx.compose.ui.geometry.Size as DrawSize

/**
 * Keeps all geometry in pixel state: leftPaddingPx is the left handle's x inside the track and
 * rightHandlePx is the right handle's x. The selection spans from leftPaddingPx + thumbWidthPx to
 * rightHandlePx, and the masks, the frame edges and the time line all read these two values.
 */
@Composable
fun VideoTrimSlider(
    thumbnailStateList: SnapshotStateList<ThumbnailItem>,
    durationUs: Long,
    onRangeSelected: (TimeRange) -> Unit,
    onRequestExtractThumbnails: (Int, Int, Size) -> Unit,
    currentTimeUsStateProvider: () -> Long,
    selectionDurationUs: Long,
    modifier: Modifier = Modifier,
    style: VideoTrimSliderConfig = VideoTrimSliderConfig(),
    initialRange: TimeRange? = null,
) {
    // Duration that the visible track area represents
    val maxDurationUs = microsToDuration(durationUs.coerceAtMost(style.maxDurationUs)).inWholeMicroseconds
    // Compared later with selectionDurationUs; any difference marks the range as adjusted, so the
    // initial range is never reported just for being shown.
    val initialDurationUs = initialRange?.durationUs ?: maxDurationUs
    // Holds the last computed range; the time line maps the playback time through it, and it is
    // rewritten by the start-time effect.
    var selectedRange by remember { mutableStateOf(initialRange ?: TimeRange(0L, maxDurationUs)) }

    Box(modifier = modifier) {
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
            // Stays 0 by 0 until onSizeChanged reports the measured box, so every width derived
            // from it is meaningless on the first pass.
            var containerSize by remember { mutableStateOf(IntSize(0, 0)) }
            val thumbWidthPx = style.thumbWidth.toPx()
            val timeLineWidthPx = style.timeLineWidth.toPx()
            val verticalPaddingPx = style.verticalPadding.toPx()
            val minSelectionWidthPx = style.minSelectionWidth.toPx()
            // Latest start at which the fixed-length selection still ends by durationUs; if the
            // selection is longer than the video this is negative, and the later coerceAtLeast(0L)
            // turns the start into 0.
            val maxStartUs = remember(durationUs, selectionDurationUs) { durationUs - selectionDurationUs }
            val thumbnailIntervalUs by remember(durationUs) { mutableStateOf(style.thumbnailIntervalUs(durationUs)) }
            val itemWidthPx by remember(thumbnailIntervalUs, maxDurationUs) {
                // Width of one thumbnail cell, chosen so that the track width covers
                // maxDurationUs. Before measurement the container width is 0, which makes this
                // negative; that is why later steps check itemWidthPx > 0f.
                derivedStateOf { (containerSize.width - 2 * thumbWidthPx) * thumbnailIntervalUs / maxDurationUs }
            }
            val thumbnailHeightPx by remember {
                // Thumbnail height is the box height less the vertical padding, and it is also the
                // bitmap height requested from the caller.
                derivedStateOf { containerSize.height - verticalPaddingPx.toInt() }
            }
            val pxPerUs by remember(thumbnailIntervalUs, maxDurationUs) {
                // Equals track width divided by maxDurationUs. For example, a 300 px track showing
                // 30 s gives 10 px per second; a zero interval gives 0 so there is no division by
                // zero.
                derivedStateOf { if (thumbnailIntervalUs == 0f) 0f else itemWidthPx / thumbnailIntervalUs }
            }
            val itemWidthDp = itemWidthPx.pxToDp()

            // Initial scroll of the thumbnail list, negative px
            val listScrollOffsetPx by remember(pxPerUs) {
                // Scrolls at most as far as the list can go (durationUs - maxDurationUs); the rest
                // of the start offset is shown by moving the left handle instead.
                mutableStateOf(selectedRange.startTimeUs.coerceAtMost(durationUs - maxDurationUs) * pxPerUs * -1)
            }
            var leftPaddingPx by remember(pxPerUs) {
                // Part of the start that the scroll cannot show. With 60 s of video, 30 s visible
                // and start 40 s, the scroll covers 30 s and the handle sits 10 s worth of pixels
                // in; keying on pxPerUs redoes this once a real scale is known.
                mutableStateOf(max(selectedRange.startTimeUs * pxPerUs + listScrollOffsetPx, 0f))
            }
            // The selection is at least minSelectionWidthPx wide and is clamped so the handle
            // stays inside the container; keying on containerSize recomputes it after the first
            // measurement.
            var rightHandlePx by remember(pxPerUs, containerSize) {
                mutableStateOf(
                    min(
                        max(
                            leftPaddingPx + thumbWidthPx + minSelectionWidthPx,
                            leftPaddingPx + selectedRange.durationUs * pxPerUs + thumbWidthPx
                        ),
                        containerSize.width - thumbWidthPx
                    )
                )
            }

            val listState = rememberLazyListState()
            // Read through derivedStateOf so that keys and effects using it change only when the
            // index changes, not on every scroll frame.
            val firstVisibleItemIndex by remember { derivedStateOf { listState.firstVisibleItemIndex } }
            val firstVisibleItemScrollOffset by remember { derivedStateOf { listState.firstVisibleItemScrollOffset } }
            var isThumbDragging by remember { mutableStateOf(false) }
            // True while the list scrolls or a handle is dragged; the range is reported only when
            // this turns false.
            val isInteracting by remember { derivedStateOf { listState.isScrollInProgress || isThumbDragging } }
            // Fixed pixel width of the selection window; both handles keep exactly this gap
            // between them while dragged.
            val selectionWidthPx = remember(selectionDurationUs, pxPerUs) { selectionDurationUs * pxPerUs }
            // Becomes true once the user scrolled, dragged or the selection duration changed
            var isRangeAdjusted by remember { mutableStateOf(false) }

            // The box's measured size drives containerSize; its children are stacked, so later
            // children draw over the thumbnails.
            Box(
                modifier = Modifier
                    .height(72.dp)
                    .onSizeChanged { containerSize = it },
                contentAlignment = Alignment.CenterStart,
            ) {
                // Track background behind the thumbnails, inset by half the vertical padding at
                // top and bottom.
                Spacer(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(vertical = style.verticalPadding / 2)
                        .clip(RoundedCornerShape(style.cornerRadius))
                        .background(style.trackColor)
                )
                // Providing null removes the overscroll effect, so the strip stops at its ends
                // without stretching or glowing.
                CompositionLocalProvider(LocalOverscrollFactory provides null) {
                    LazyRow(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = style.thumbWidth, vertical = style.verticalPadding / 2)
                            .padding(vertical = style.frameBorderWidth)
                            .wrapContentHeight(Alignment.CenterVertically),
                        state = listState,
                    ) {
                        // A thumbnail with no bitmap yet still takes a cell of itemWidthDp, so the
                        // pixel-to-time mapping holds while bitmaps load.
                        items(thumbnailStateList) { thumbnail ->
                            if (thumbnail.bitmap != null) {
                                Image(
                                    bitmap = thumbnail.bitmap,
                                    contentDescription = null,
                                    modifier = Modifier.width(itemWidthDp),
                                    contentScale = ContentScale.FillBounds,
                                )
                            } else {
                                Spacer(modifier = Modifier.width(itemWidthDp))
                            }
                        }
                    }
                }

                // Masks, frame, handles and all effects wait until the box is measured, so none of
                // them run with a zero width.
                if (containerSize.width > 0) {
                    // Mask left of the selection
                    Spacer(
                        modifier = Modifier
                            .padding(vertical = style.verticalPadding / 2)
                            .padding(vertical = style.frameBorderWidth)
                            .fillMaxHeight()
                            .padding(start = style.thumbWidth)
                            .width(leftPaddingPx.pxToDp())
                            .background(style.maskColor)
                    )
                    // Mask right of the selection
                    Spacer(
                        modifier = Modifier
                            .padding(vertical = style.verticalPadding / 2)
                            .padding(vertical = style.frameBorderWidth)
                            .fillMaxHeight()
                            .padding(end = style.thumbWidth)
                            .align(Alignment.TopEnd)
                            .width((containerSize.width - rightHandlePx - thumbWidthPx).pxToDp())
                            .background(style.maskColor)
                    )
                    val cornerRadiusPx = style.cornerRadius.toPx()
                    val cornerRadius = CornerRadius(cornerRadiusPx, cornerRadiusPx)
                    // Frame edges span the gap between the handles, two pixels wider than the gap,
                    // starting at the left handle's right edge.
                    val frameWidth = (rightHandlePx - leftPaddingPx - thumbWidthPx + 2).pxToDp()
                    val frameOffset = IntOffset((leftPaddingPx + thumbWidthPx).toInt(), 0)
                    // Top edge of the selection frame
                    Spacer(
                        modifier = Modifier
                            .offset { frameOffset }
                            .padding(top = style.verticalPadding / 2)
                            .size(frameWidth, style.frameBorderWidth)
                            .align(Alignment.TopStart)
                            .background(style.frameColor)
                    )
                    // valueRange keeps room for the selection and the right handle to the right;
                    // the upper bound is forced to at least 0 so the range is never empty, because
                    // coerceIn throws on an empty range. Each drag moves the right handle along to
                    // keep the width.
                    Thumb(
                        side = HorizontalSide.Left,
                        cornerRadius = cornerRadius,
                        color = style.frameColor,
                        width = thumbWidthPx,
                        height = containerSize.height - verticalPaddingPx,
                        valueRange = { 0f..max(containerSize.width - 2 * thumbWidthPx - selectionWidthPx, 0f) },
                        onDrag = {
                            isThumbDragging = true
                            leftPaddingPx = it
                            rightHandlePx = leftPaddingPx + thumbWidthPx + selectionWidthPx
                        },
                        modifier = Modifier.padding(vertical = style.verticalPadding / 2),
                        initialOffset = leftPaddingPx,
                        onDragStopped = { isThumbDragging = false },
                    )
                    // The lower bound keeps the left handle at or past 0, and the upper bound is
                    // raised to at least the lower one so coerceIn never gets an empty range.
                    // Dragging moves the left handle along.
                    Thumb(
                        side = HorizontalSide.Right,
                        cornerRadius = cornerRadius,
                        color = style.frameColor,
                        width = thumbWidthPx,
                        height = containerSize.height - verticalPaddingPx,
                        valueRange = {
                            val start = selectionWidthPx + thumbWidthPx
                            start..max(containerSize.width - thumbWidthPx, start)
                        },
                        onDrag = {
                            isThumbDragging = true
                            rightHandlePx = it
                            leftPaddingPx = max(rightHandlePx - thumbWidthPx - selectionWidthPx, 0f)
                        },
                        modifier = Modifier.padding(vertical = style.verticalPadding / 2),
                        initialOffset = rightHandlePx,
                        onDragStopped = { isThumbDragging = false },
                    )
                    // Bottom edge of the selection frame
                    Spacer(
                        modifier = Modifier
                            .offset { frameOffset }
                            .padding(top = thumbnailHeightPx.pxIntToDp())
                            .size(frameWidth, style.frameBorderWidth)
                            .align(Alignment.TopStart)
                            .background(style.frameColor)
                    )
                    // The playback marker is hidden while the window moves, because selectedRange
                    // does not match the handles until the start-time effect runs again.
                    if (!listState.isScrollInProgress && !isThumbDragging) {
                        TimeLine(
                            cornerRadius = cornerRadius,
                            color = style.timeLineColor,
                            width = timeLineWidthPx,
                            height = containerSize.height.toFloat(),
                            modifier = Modifier.offset {
                                // Reading the provider inside the offset lambda happens at
                                // placement, so a changing playback time moves the line without
                                // recomposing. Subtracting its width puts the line's right edge on
                                // the computed position.
                                IntOffset(
                                    (timeUsToPosition(
                                        currentTimeUsStateProvider(),
                                        leftPaddingPx + thumbWidthPx,
                                        rightHandlePx,
                                        selectedRange,
                                    ) - timeLineWidthPx).toInt(),
                                    0,
                                )
                            },
                        )
                    }

                    // Restore the list scroll position of the initial range
                    LaunchedEffect(Unit) {
                        // Runs once, on the first pass after measurement. It splits the pixel
                        // scroll into an item index and an offset within it: a scroll of -250 px
                        // with 100 px items gives index 2 and offset 50.
                        if (initialRange != null && itemWidthPx > 0f) {
                            val index = (abs(listScrollOffsetPx) / itemWidthPx).toInt()
                            val offset = abs(listScrollOffsetPx) - index * itemWidthPx
                            listState.scrollToItem(index, offset.toInt())
                        }
                    }
                    // Once the flag is set, these watcher effects leave the composition, so the
                    // flag never goes back to false.
                    if (!isRangeAdjusted) {
                        LaunchedEffect(listState.isScrollInProgress, isThumbDragging) {
                            if (listState.isScrollInProgress || isThumbDragging) {
                                isRangeAdjusted = true
                            }
                        }
                        LaunchedEffect(selectionDurationUs) {
                            if (selectionDurationUs != initialDurationUs) {
                                isRangeAdjusted = true
                            }
                        }
                    }
                    // Start time = interval × (first visible index + (scroll offset in the item +
                    // left padding) / item width). For example, interval 1 s, index 3, offset 48
                    // px, padding 96 px and item 96 px give 4.5 s. It is clamped to maxStartUs so
                    // the end does not pass durationUs, and to at least 0. Because isInteracting is a key, the final
                    // range is reported once a scroll or drag ends.
                    LaunchedEffect(firstVisibleItemScrollOffset, leftPaddingPx, rightHandlePx, isInteracting, itemWidthPx) {
                        if (itemWidthPx > 0f) {
                            val startUs = (thumbnailIntervalUs *
                                (firstVisibleItemIndex + (listState.firstVisibleItemScrollOffset + leftPaddingPx) / itemWidthPx))
                                .toLong()
                                .coerceAtMost(maxStartUs)
                                .coerceAtLeast(0L)
                            // The end is always start plus the fixed selection length, so the
                            // reported range always has length selectionDurationUs.
                            selectedRange = TimeRange(startUs, selectionDurationUs + startUs)
                            // selectedRange is updated during scrolling and dragging, but the
                            // caller only hears about it when the motion stops and the user has
                            // changed something.
                            if (isRangeAdjusted && !isInteracting) {
                                onRangeSelected(selectedRange)
                            }
                        }
                    }
                    LaunchedEffect(firstVisibleItemIndex, itemWidthPx, thumbnailHeightPx) {
                        // From the first item a larger batch of three pages is requested; after
                        // that, one page plus one item from the first visible index.
                        val count = if (firstVisibleItemIndex == 0) {
                            style.thumbnailPageSize * 3
                        } else {
                            style.thumbnailPageSize + 1
                        }
                        // The size check skips requests before measurement, when the item width is
                        // negative or the height is not yet positive.
                        if (itemWidthPx > 0f && thumbnailHeightPx > 0) {
                            onRequestExtractThumbnails(
                                firstVisibleItemIndex,
                                count,
                                Size(itemWidthPx.toInt(), thumbnailHeightPx)
                            )
                        }
                    }
                    // Keep the right handle inside the container when the selection duration changes
                    LaunchedEffect(selectionDurationUs) {
                        // Runs on first entry and on every selection length change. It rebuilds
                        // the right handle from the left one, and if that overflows the track it
                        // pins the right handle to the edge and moves the left handle back, but
                        // not below 0.
                        rightHandlePx = leftPaddingPx + thumbWidthPx + selectionWidthPx
                        val maxRightPx = containerSize.width - thumbWidthPx
                        if (rightHandlePx > maxRightPx) {
                            rightHandlePx = maxRightPx
                            leftPaddingPx = max(maxRightPx - selectionWidthPx - thumbWidthPx, 0f)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Handle that keeps its own x offset, clamps each drag delta into valueRange and passes the new
 * offset to onDrag. Its state is re-created whenever initialOffset changes, so the parent's values
 * decide where it is, for example after the other handle moved it.
 */
@Composable
private fun Thumb(
    side: HorizontalSide,
    cornerRadius: CornerRadius,
    color: Color,
    width: Float,
    height: Float,
    valueRange: () -> ClosedFloatingPointRange<Float>,
    onDrag: (Float) -> Unit,
    modifier: Modifier = Modifier,
    initialOffset: Float = 0f,
    onDragStopped: CoroutineScope.(velocity: Float) -> Unit = {},
) {
    // Keyed on initialOffset so that updates from the parent replace the local offset instead of
    // being ignored.
    var offsetX by remember(initialOffset) { mutableStateOf(initialOffset) }
    Box(
        modifier = modifier
            .offset { IntOffset(offsetX.roundToInt(), 0) }
            .draggable(
                state = rememberDraggableState { delta ->
                    val newOffset = (offsetX + delta).coerceIn(valueRange().start, valueRange().endInclusive)
                    // A non-finite result, for example from NaN bounds before layout, is replaced
                    // with 0 so the offset never becomes NaN or infinite.
                    offsetX = if (newOffset.isFinite()) newOffset else 0f
                    onDrag(offsetX)
                },
                orientation = Orientation.Horizontal,
                onDragStopped = onDragStopped,
            )
    ) {
        // The canvas is 30 dp wide but the handle is drawn only as wide as the width argument,
        // starting at the left.
        Canvas(modifier = Modifier.fillMaxHeight().width(30.dp)) {
            val path = Path()
            // Only the outer corners of the handle are rounded
            val roundRect = when (side) {
                // Only the outer corners are rounded, so the handle's inner edge meets the flat
                // frame edges.
                HorizontalSide.Left -> RoundRect(
                    rect = Rect(Offset(0f, 0f), DrawSize(width, height)),
                    topLeft = cornerRadius,
                    bottomLeft = cornerRadius,
                )
                HorizontalSide.Right -> RoundRect(
                    rect = Rect(Offset(0f, 0f), DrawSize(width, height)),
                    topRight = cornerRadius,
                    bottomRight = cornerRadius,
                )
            }
            path.addRoundRect(roundRect)
            drawPath(path, color)
            // Grip in the middle of the handle
            val gripWidth = 3.dp.toPx()
            // The grip is a third of the handle's height, centred both across and down the handle.
            val gripHeight = size.height / 3
            drawRoundRect(
                color = Color.Red,
                topLeft = Offset((width - gripWidth) / 2, (size.height - gripHeight) / 2),
                size = DrawSize(gripWidth, gripHeight),
                cornerRadius = cornerRadius,
                style = Fill,
            )
        }
    }
}

/**
 * Draws the playback marker as a rounded bar of the given pixel size; the caller positions it with
 * the modifier.
 */
@Composable
private fun TimeLine(
    cornerRadius: CornerRadius,
    color: Color,
    width: Float,
    height: Float,
    modifier: Modifier = Modifier,
) {
    // The canvas is 10 dp wide, but the bar itself is only the width argument wide.
    Canvas(modifier = modifier.fillMaxHeight().width(10.dp)) {
        drawRoundRect(
            color = color,
            topLeft = Offset(0f, 0f),
            size = DrawSize(width, height),
            cornerRadius = cornerRadius,
        )
    }
}

/**
 * Maps a time linearly from timeRange onto the pixel span between the two positions. With a 10 s
 * to 20 s range and a 100 px to 300 px span, 15 s gives 5 s times 200 px divided by 10 s plus 100
 * px, which is 200 px.
 */
private fun timeUsToPosition(
    timeInMicroSecond: Long,
    timelineStartPosition: Float,
    timelineEndPosition: Float,
    timeRange: TimeRange,
): Float {
    val durationUs = timeRange.durationUs
    val width = abs(timelineEndPosition - timelineStartPosition)
    // The result is clamped to the span, so times outside the range put the line at one end;
    // coerceIn needs the start position not to exceed the end position.
    return ((timeInMicroSecond - timeRange.startTimeUs) * width / durationUs + timelineStartPosition)
        .coerceIn(timelineStartPosition, timelineEndPosition)
}
