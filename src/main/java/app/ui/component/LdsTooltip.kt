/*
 * Shows a text tooltip in a popup next to a target composable, with a triangular arrow pointing at
 * the target. LdsTooltipBox shows the tooltip on presses on the target and opens LdsTooltipPopup
 * while the DismissState is visible. The popup's position provider chooses x and y, then reports
 * the final side and the anchor's center back into state. TooltipContainer reads that state to
 * draw the arrow on the matching edge at that x, around the LdsTooltip bubble of text and an
 * optional close icon.
 */
package app.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.fastAll
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

import androidx.compose.foundation.clickable
import compose.extension.px

import resource.R

import app.theme.TooltipBackground

/**
 * The text takes only the width it needs (weight with fill = false). The 290dp cap applies inside
 * the 12dp padding, so the bubble can reach 314dp wide with the background covering the padding.
 */
@Composable
private fun LdsTooltip(
    text: String,
    modifier: Modifier = Modifier,
    onDismiss: (() -> Unit)? = null,
) {
    Row(
        modifier
            .background(TooltipBackground, RoundedCornerShape(3.dp))
            .padding(12.dp)
            .widthIn(max = 290.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text,
            modifier = Modifier.weight(1f, false),
            style = tooltipTextStyle,
        )
        // The close icon appears only when a dismiss callback is given; it is 18dp, tinted white
        // and has no content description.
        onDismiss?.let { dismiss ->
            Image(
                painterResource(R.drawable.ic_close),
                null,
                modifier = Modifier
                    .size(18.dp)
                    .clickable(onClick = { dismiss() }),
                colorFilter = ColorFilter.tint(Color.White),
            )
        }
    }
}

private val tooltipTextStyle: TextStyle = TextStyle(
    color = Color.White,
    fontSize = 13.sp,
)

/**
 * Draws content with a backgroundColor triangle on one edge. The triangle lies outside the box,
 * above y = 0 or below size.height, and drawBehind does not clip it. anchor is the triangle's
 * center x in pixels from the box's left edge.
 */
@Composable
private fun TooltipContainer(
    arrowHeight: Dp,
    arrowTooltipWidth: Dp,
    anchor: Int,
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.Top,
    content: @Composable () -> Unit,
) {
    val arrowHeightPx = with(LocalDensity.current) { arrowHeight.toPx() }
    val arrowWidthPx = with(LocalDensity.current) { arrowTooltipWidth.toPx() }
    val arrowHalfWidthPx = arrowWidthPx / 2

    // Draws the arrow centered on [anchor], on the edge of the tooltip that faces the anchor.
    Box(modifier.drawBehind {
        // A negative anchor, such as an anchor center lying left of the popup, draws no arrow.
        if (anchor < 0) return@drawBehind

        // Top placement means the popup sits above the target, so the arrow goes on the bottom
        // edge pointing down; any other placement puts it on the top edge pointing up.
        val isBelow = placement == Placement.Top
        val path = Path()
        // Example: a 12dp arrow at density 2 is 24px wide, so with anchor 100 the base runs from x
        // 76 to 124 and the tip sits at x 100.
        val arrowLeft = anchor - arrowHalfWidthPx
        if (!isBelow) {
            val topLeft = Offset(arrowLeft, 0f)
            path.apply {
                moveTo(topLeft.x, topLeft.y)
                lineTo(topLeft.x + arrowWidthPx, topLeft.y)
                lineTo(topLeft.x + arrowHalfWidthPx, topLeft.y - arrowHeightPx)
                close()
            }
        } else {
            val bottomLeft = Offset(arrowLeft, size.height)
            path.apply {
                moveTo(bottomLeft.x, bottomLeft.y)
                lineTo(bottomLeft.x + arrowWidthPx, bottomLeft.y)
                lineTo(bottomLeft.x + arrowHalfWidthPx, bottomLeft.y + arrowHeightPx)
                close()
            }
        }
        drawPath(
            path = path,
            color = backgroundColor,
        )
    }) {
        content()
    }
}

/**
 * Keeps the popup inside the horizontal window margins and places it above or below the anchor,
 * switching sides when the preferred position leaves the window. Reports the final placement and
 * the anchor's center relative to the popup through [onPointBound].
 */
@Composable
private fun rememberLdsTooltipPositionProvider(
    tooltipWindowMargin: Dp = 15.dp,
    arrowHeight: Dp = 16.dp,
    placement: Placement = Placement.Top,
    onPointBound: (Placement, anchor: Int) -> Unit,
): PopupPositionProvider {
    // tooltipWindowMargin becomes the vertical gap (spacingPx), while arrowHeight becomes the left
    // and right window margin (marginPx) used for x.
    val spacingPx = with(LocalDensity.current) { tooltipWindowMargin.roundToPx() }
    val marginPx = with(LocalDensity.current) { arrowHeight.roundToPx() }

    // The provider object is rebuilt when any key changes, including a new onPointBound lambda
    // instance.
    return remember(spacingPx, marginPx, placement, onPointBound) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize,
            ): IntOffset {
                // Start at the left margin; if a popup starting there would end before the
                // anchor's right edge, start at the anchor's left. If that start overflows the
                // window, right-align inside the margin. Example: window 1080, margin 40, popup
                // 600, anchor 700..800: 640 < 800 gives start 700, and 1300 > 1080 gives x = 1080
                // - 40 - 600 = 440.
                var startX = marginPx
                var x = windowSize.width - marginPx - popupContentSize.width
                if (popupContentSize.width + startX < anchorBounds.right) {
                    startX = anchorBounds.left
                }
                if (popupContentSize.width + startX > windowSize.width) {
                    if (x < 0) {
                        // Reached only when the popup plus margin is wider than the window; the
                        // popup then centers on the anchor and may extend past both window edges.
                        x = (anchorBounds.width - popupContentSize.width) / 2 + anchorBounds.left
                    }
                } else {
                    x = startX
                }

                var corrected = placement
                // Vertical gap uses spacingPx; y defaults to the above-anchor position, which is
                // kept when the popup at the preferred position would extend past the window bottom.
                var y = anchorBounds.top - popupContentSize.height - spacingPx
                val belowY = anchorBounds.bottom + spacingPx
                val preferredY = if (placement == Placement.Top) y else belowY
                // Example: Top preferred, anchor top 100, popup 200 tall, gap 40 gives y = -140,
                // so the popup moves below to anchor bottom + 40. Running past the bottom instead
                // keeps the above position already in y.
                if (preferredY < 0) {
                    corrected = Placement.Bottom
                    y = belowY
                } else if (preferredY + popupContentSize.height > windowSize.height) {
                    corrected = Placement.Top
                } else {
                    y = preferredY
                }

                // With the horizontal example, anchor center 750 minus x 440 reports 310. The
                // callback writes caller state, so the arrow is redrawn once the popup content
                // recomposes.
                onPointBound.invoke(corrected, anchorBounds.center.x - x)
                return IntOffset(x, y)
            }
        }
    }
}

/**
 * All four arguments are remember keys, so changing any of them, including passing a new lambda
 * instance, creates a fresh DismissState. The constructor receives onDisabled before onDismissed.
 */
@Composable
fun rememberLdsTooltipState(
    persistent: Boolean = true,
    disabled: Boolean = false,
    onDismissed: () -> Unit = { },
    onDisabled: () -> Unit = { },
): DismissState {
    return remember(persistent, disabled, onDismissed, onDisabled) {
        DismissState(persistent, disabled, onDisabled, onDismissed)
    }
}

@Composable
fun LdsTooltipBox(
    tooltipText: String,
    tooltipState: DismissState,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.Top,
    closeButtonEnabled: Boolean = true,
    arrowOffset: Dp = 0.dp,
    targetContent: @Composable () -> Unit
) {
    // Keyed on the state object, so a replaced DismissState runs this again and can show the
    // tooltip at once when showOnEnter is set.
    LaunchedEffect(tooltipState) {
        if (tooltipState.showOnEnter) tooltipState.show()
    }

    Box(modifier = modifier) {
        if (tooltipState.isVisible) {
            LdsTooltipPopup(
                onDismissRequest = { tooltipState.dismiss() },
                placement = placement,
                arrowOffset = arrowOffset
            ) {
                // A null callback hides the close icon; the popup can still close through
                // onDismissRequest.
                var onDismiss: (() -> Unit)? = null
                if (closeButtonEnabled) {
                    onDismiss = {
                        tooltipState.dismiss()
                    }
                }
                LdsTooltip(tooltipText, onDismiss = onDismiss)
            }
        }

        // Every press on the target shows the tooltip. Listening on the Initial pass without
        // consuming sees the down before the target's own handlers and leaves the target's clicks
        // working.
        Box(
            Modifier.pointerInput(tooltipState) {
                forEachGesture {
                    awaitPointerEventScope {
                        awaitFirstDownOnPass(PointerEventPass.Initial, false)
                        tooltipState.show()
                    }
                }
            }
        ) {
            targetContent()
        }
    }
}

@Composable
private fun LdsTooltipPopup(
    onDismissRequest: () -> Unit,
    placement: Placement = Placement.Top,
    backgroundColor: Color = TooltipBackground,
    arrowHeight: Dp = 7.dp,
    arrowTooltipWidth: Dp = 12.dp,
    arrowOffset: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    // Starts at Top whatever placement was requested, then holds the side chosen by the position
    // provider.
    var tooltipPlacement by remember { mutableStateOf(Placement.Top) }
    val arrowOffsetPx = arrowOffset.px.toInt()
    // Pixel x of the arrow's center inside the popup: arrowOffset alone until the first
    // positioning, then arrowOffset plus the reported anchor center.
    var arrowAnchor by remember { mutableIntStateOf(arrowOffsetPx) }
    val positionProvider = rememberLdsTooltipPositionProvider(
        placement = placement,
        onPointBound = { tooltipFinalPosition, anchor ->
            tooltipPlacement = tooltipFinalPosition
            arrowAnchor = arrowOffsetPx + anchor
        })

    // Back press does not dismiss; other dismiss requests, such as a touch outside under the Popup
    // defaults, reach onDismissRequest.
    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(
            dismissOnBackPress = false,
        )
    ) {
        // The 7dp arrow sits in the provider's 15dp vertical gap, leaving 8dp between its tip and
        // the target.
        TooltipContainer(
            arrowHeight, arrowTooltipWidth, arrowAnchor, backgroundColor,
            modifier = Modifier, placement = tooltipPlacement,
        ) {
            content()
        }
    }
}

/**
 * Waits for a pointer event on [pass] in which every change is a down change, optionally
 * requiring the changes to be unconsumed, and returns its first change.
 */
private suspend fun AwaitPointerEventScope.awaitFirstDownOnPass(
    pass: PointerEventPass,
    requireUnconsumed: Boolean
): PointerInputChange {
    var event: PointerEvent
    // Downs already consumed by another handler still qualify when requireUnconsumed is false.
    do {
        event = awaitPointerEvent(pass)
    } while (!event.changes.fastAll { if (requireUnconsumed) it.changedToDown() else it.changedToDownIgnoreConsumed() })

    // With several pointers going down together, only the first change is returned.
    return event.changes[0]
}
