/*
 * Draws the stack back to front inside a BoxWithConstraints. The front item's index and the
 * horizontal drag offset are kept as remembered state. Dragging moves only the front card. On
 * release, settle either flings the card out and advances the front index, or animates it back,
 * and then clears state.swiping. Depth sets each card's scale and vertical peek. Appearances cycle
 * by item index, so an item keeps its look at any depth.
 */
package app.cardstack

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlin.math.absoluteValue
import kotlin.math.sign
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.launch

/**
 * A stack of cards over [items], the front card on top. While [state] is swipeable the front card
 * can be dragged off either side: past [CardBehavior.swipeThresholdFraction] of the width it flies
 * out and goes to the back ([onCardReset] with its index), and the next item comes to the front
 * ([onCardChanged] with its index); short of it the card settles back. Up to [visibleCardCount]
 * cards show, each one behind smaller by [CardBehavior.scalePerDepth] and, while the stack is
 * expanded, moved by [CardBehavior.peekPerDepth] to the side its appearance names.
 */
@Composable
fun <T> SwipeableCardStack(
    items: ImmutableList<T>,
    cardContent: @Composable (item: T, index: Int, isFront: Boolean) -> Unit,
    modifier: Modifier = Modifier,
    state: CardStackState = rememberCardStackState(expanded = true),
    visibleCardCount: Int = 3,
    behavior: CardBehavior = CardBehavior(),
    appearances: ImmutableList<CardAppearance> = app.cardstack.appearances,
    onCardChanged: (index: Int) -> Unit = {},
    onCardReset: (index: Int) -> Unit = {},
) {
    // An empty list draws nothing, because the modulo steps below need at least one item.
    if (items.isEmpty()) return
    // front goes up by one for each completed swipe and wraps to 0 after the last item.
    var front by remember { mutableIntStateOf(0) }
    val offsetX = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.Center) {
        // The floor of 1 keeps the rotation ratio offsetX / width from dividing by zero while the
        // box has no width.
        val width = constraints.maxWidth.toFloat().coerceAtLeast(1f)
        val settle: () -> Unit = {
            scope.launch {
                // Example: on a 400 px wide box with a threshold of 0.3, a 130 px drag flings the
                // card out, while a 100 px drag settles it back.
                if (offsetX.value.absoluteValue > width * behavior.swipeThresholdFraction) {
                    // The sign keeps the fling on the side the card was dragged to, and the
                    // multiplier sets how many widths away it ends.
                    offsetX.animateTo(
                        offsetX.value.sign * width * behavior.flingTargetMultiplier,
                        tween(behavior.flingDurationMillis),
                    )
                    // The old index is captured before front changes, so onCardReset names the
                    // swiped card and onCardChanged names the new front card.
                    val swiped = front
                    front = (front + 1) % items.size
                    // The offset snaps back only after the index has moved, so the new front card
                    // starts centred and the swiped card reappears at the back undragged.
                    offsetX.snapTo(0f)
                    onCardReset(swiped)
                    onCardChanged(front)
                } else {
                    offsetX.animateTo(0f, tween(behavior.settleDurationMillis))
                }
                // Both paths clear swiping only after their animation has finished.
                state.swiping = false
            }
        }
        // Cards are drawn from deepest to front, so the front card comes last and lies on top.
        // Example: with 5 items, 3 visible and front 4, the draw order is indices 1, 0, then 4.
        for (depth in minOf(visibleCardCount, items.size) - 1 downTo 0) {
            val index = (front + depth) % items.size
            // The look follows the item index, not the depth, so with 2 appearances items 0, 2 and
            // 4 share one look.
            val appearance = appearances[index % appearances.size]
            val isFront = depth == 0
            // When expanded turns false, every card's peek animates to 0 over
            // stackExpandDurationMillis.
            val peek by animateDpAsState(
                if (state.expanded) behavior.peekPerDepth * depth else 0.dp,
                tween(behavior.stackExpandDurationMillis),
                label = "peek",
            )
            // key(index) ties each card's composition to its item, so when front moves, an item's
            // content stays with it instead of being composed in another slot.
            key(index) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth(behavior.cardWidthFraction)
                        .offset(y = if (appearance.otherCardPosition == OtherCardPosition.UPPER) -peek else peek)
                        .graphicsLayer {
                            // Example: a scalePerDepth of 0.05 gives depth 0 full size, depth 1 a
                            // scale of 0.95 and depth 2 a scale of 0.9.
                            val scale = 1f - behavior.scalePerDepth * depth
                            scaleX = scale
                            scaleY = scale
                            if (isFront) {
                                translationX = offsetX.value
                                // Rotation grows with the drag as a fraction of the width and
                                // stops at maxSwipeRotation once the card is a full width away.
                                rotationZ = behavior.maxSwipeRotation * (offsetX.value / width).coerceIn(-1f, 1f)
                            }
                        }
                        .shadow(
                            if (isFront) appearance.topCardElevation else appearance.otherCardsElevation,
                            appearance.cardShape,
                            ambientColor = appearance.shadowColor,
                            spotColor = appearance.shadowColor,
                        )
                        .border(appearance.borderWidth, appearance.borderColor, appearance.cardShape)
                        .background(appearance.backgroundColor, appearance.cardShape)
                        .then(
                            if (isFront && state.swipeable) {
                                // Keying on front restarts the gesture detector for each new front
                                // card.
                                Modifier.pointerInput(front) {
                                    detectHorizontalDragGestures(
                                        onDragStart = { state.swiping = true },
                                        onDragEnd = settle,
                                        onDragCancel = settle,
                                    ) { change, dragAmount ->
                                        change.consume()
                                        // snapTo suspends, so each drag step launches a coroutine
                                        // that moves the offset by dragAmount without animating.
                                        scope.launch { offsetX.snapTo(offsetX.value + dragAmount) }
                                    }
                                }
                            } else {
                                Modifier
                            },
                        ),
                ) {
                    // The content gets the item's index in items rather than its depth.
                    cardContent(items[index], index, isFront)
                }
            }
        }
    }
}
