/*
 * Lays out an editor area above an editor panel, choosing one of two measurement paths depending
 * on whether the aspect-fitted editor, the reserved editor height and the offset all fit in the
 * available height. The editor area hosts the Android view `editorArea` inside Compose. Its
 * modifier chain writes the area's root bounds into the shared `BoundingRectState`, can record
 * drawing into the caller's `GraphicsLayer`, and applies an animated transform read from that same
 * state. Each area variant combines the view's reported local bounds with `editorRect` to publish
 * `editAreaRect`. The panel is placed below the area, separated by the offset.
 */
package editor.ui

import android.graphics.RectF
import android.view.ViewGroup
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import editor.aspect.EditorAspectRatio

/**
 * Height reserved below the editor area in both fit tests, so the panel is never squeezed below
 * this amount by the aspect-fitted area.
 */
private val DefaultEditorHeight = 173.dp

/**
 * Gap between the bottom of the editor area and the top of the panel. It is zero by default, so
 * the panel sits flush.
 */
private val DefaultEditorOffset = 0.dp

/**
 * Measures with `SubcomposeLayout` so the editor area's height can be computed from the incoming
 * width before either slot is composed.
 */
@Composable
fun EditorContentLayout(
    editorArea: EditorAreaLayout,
    editorPanelVisible: Boolean,
    editorUiBoundingRectState: BoundingRectState,
    anchorRect: GraphicsLayer?,
    overlayContent: @Composable BoxScope.() -> Unit,
    modifier: Modifier = Modifier,
    editorHeight: Dp = DefaultEditorHeight,
    editorOffset: Dp = DefaultEditorOffset,
    editorMode: () -> Int = { 0 },
    editorPanel: @Composable () -> Unit
) {
    val density = LocalDensity.current
    val editorHeightPx = with(density) { editorHeight.toPx() }
    val editorOffsetPx = with(density) { editorOffset.toPx() }
    // Fixed padding unit that is added twice around the fitted editor height when space allows. At
    // density 2 this is 80px.
    val editorPanelHeightPx = with(density) { 40.dp.toPx() }

    // `offset` takes a lambda, so `editorMode()` is read during placement rather than composition.
    // The value is an x shift in pixels.
    val contentModifier = Modifier
        .clipToBounds()
        .fillMaxSize()
        .offset { IntOffset(editorMode(), 0) }
        .onGloballyPositioned { editorLayoutCoordinates ->
            val bounds = editorLayoutCoordinates.boundsInRoot()
            // Root bounds already include the horizontal offset
            editorUiBoundingRectState.editorRect = Rect(
                bounds.left,
                bounds.top,
                bounds.right,
                bounds.bottom
            )
        }
        .then(
            if (anchorRect != null) {
                // Records the content into `anchorRect` and then draws that layer. The same pixels
                // reach the screen, and the caller's layer keeps a copy of the latest frame.
                Modifier.drawWithContent {
                    // Record the content into the layer and draw the layer instead
                    record(anchorRect) {
                        this@drawWithContent.drawContent()
                    }
                    drawLayer(anchorRect)
                }
            } else {
                Modifier
            }
        )
    // The same transformed modifier is passed to whichever area variant is composed, so both
    // branches show the animation.
    val editorAreaModifier = animatedTransform(contentModifier, editorUiBoundingRectState)

    SubcomposeLayout(modifier = modifier) { constraints ->
        val width = constraints.maxWidth
        val height = constraints.maxHeight
        // The ratio depends on whether the panel is visible, so toggling the panel can switch
        // which branch runs.
        val aspectRatio = EditorAspectRatio.ratio(editorPanelVisible)
        // Height the area would need to keep the ratio at full width. For example, width 1080
        // divided by ratio 1.5 gives 720.
        val fittedEditorHeight = width / aspectRatio
        val availableHeight = height.toFloat()

        // Worked example at density 2: height 2000, reserved 173dp is 346px, offset 0. Since 720 +
        // 346 = 1066 ≤ 2000, the roomy branch runs.
        if (fittedEditorHeight + editorHeightPx + editorOffsetPx <= availableHeight) {
            // Adds the two padding units, for example 720 + 2·80 = 880. The padding is kept only
            // if 880 + 346 still fits; otherwise the area shrinks to whatever is left, never below
            // 0.
            val paddedEditorHeight = fittedEditorHeight + 2 * editorPanelHeightPx
            val editorAreaHeight =
                if (paddedEditorHeight + editorHeightPx + editorOffsetPx <= availableHeight) {
                    paddedEditorHeight
                } else {
                    (availableHeight - editorHeightPx - editorOffsetPx).coerceAtLeast(0f)
                }
            val editorAreaHeightDp = with(density) { editorAreaHeight.toDp() }
            val editorAreaPlaceables = subcompose(EditorContentSlot.EditorArea) {
                EditorAreaWithVerticalSpaceAvailable(
                    editorUiBoundingRectState = editorUiBoundingRectState,
                    height = editorAreaHeightDp,
                    editorArea = editorArea,
                    aspectRatio = aspectRatio,
                    overlayContent = overlayContent,
                    modifier = editorAreaModifier
                )
            }.map {
                // `toInt` truncates the float height. The minimum height stays 0, so the area may
                // measure shorter than requested.
                it.measure(Constraints(maxWidth = width, maxHeight = editorAreaHeight.toInt()))
            }
            // The panel is forced to fill everything below the area. In the example, 2000 − 880 −
            // 0 gives a minimum of 1120. No maximum height is set here.
            val editorPanelMinHeight =
                (availableHeight - editorAreaHeight - editorOffsetPx).coerceAtLeast(0f)
            val editorPanelPlaceables = subcompose(EditorContentSlot.Panel, editorPanel).map {
                it.measure(
                    Constraints(
                        minWidth = width,
                        maxWidth = width,
                        minHeight = editorPanelMinHeight.toInt()
                    )
                )
            }

            layout(constraints.maxWidth, constraints.maxHeight) {
                // `y` accumulates across area placeables, but the panel ignores it and uses the
                // computed area height instead.
                var y = 0
                editorAreaPlaceables.forEach { placeable ->
                    placeable.place(x = 0, y = y)
                    y += placeable.height
                }
                // Placed at area height plus offset, so the gap holds even if the area measured
                // shorter than `editorAreaHeight`.
                editorPanelPlaceables.forEach { placeable ->
                    placeable.place(
                        x = 0,
                        y = (editorAreaHeight + editorOffsetPx).toInt()
                    )
                }
            }
        } else {
            // Limited branch: the area receives everything except the reserved height and offset.
            // For example, with height 1000, 720 + 346 > 1000, so the area is 1000 − 346 = 654.
            val editorAreaHeight =
                (availableHeight - editorHeightPx - editorOffsetPx).coerceAtLeast(0f)
            val editorAreaHeightDp = with(density) { editorAreaHeight.toDp() }
            val editorAreaPlaceables = subcompose(EditorContentSlot.EditorArea) {
                EditorAreaWithLimitedVerticalSpace(
                    editorUiBoundingRectState = editorUiBoundingRectState,
                    height = editorAreaHeightDp,
                    editorArea = editorArea,
                    aspectRatio = aspectRatio,
                    overlayContent = overlayContent,
                    modifier = editorAreaModifier
                )
            }.map {
                it.measure(Constraints(maxWidth = width, maxHeight = editorAreaHeight.toInt()))
            }
            // Here the panel is capped at the remaining height instead of stretched; in that
            // example it gets at most 346px. There is no minimum height.
            val editorPanelPlaceables = subcompose(EditorContentSlot.Panel, editorPanel).map {
                it.measure(
                    Constraints(
                        minWidth = width,
                        maxWidth = width,
                        maxHeight = (availableHeight - editorAreaHeight - editorOffsetPx)
                            .coerceAtLeast(0f)
                            .toInt()
                    )
                )
            }

            layout(constraints.maxWidth, constraints.maxHeight) {
                editorAreaPlaceables.forEach { placeable ->
                    placeable.place(x = 0, y = 0)
                }
                editorPanelPlaceables.forEach { placeable ->
                    placeable.place(
                        x = 0,
                        y = (editorAreaHeight + editorOffsetPx).toInt()
                    )
                }
            }
        }
    }
}

/**
 * Animates `progress` between 0 and 1 as visibility changes, and scales each transform component
 * from identity by it. For example, scale 2 at progress 0.5 gives 1 + 1·0.5 = 1.5.
 */
@Composable
private fun animatedTransform(
    modifier: Modifier,
    boundingRectState: BoundingRectState
): Modifier {
    val progress by animateFloatAsState(
        targetValue = if (boundingRectState.isVisible()) 1f else 0f,
        animationSpec = tween(easing = FastOutLinearInEasing),
        label = "editorAreaTransformation",
        finishedListener = {
            if (it == 0f) {
                // Clears the stored transform once hiding has finished, so a later show does not
                // animate toward the old transform unless a new one is set.
                boundingRectState.transform = ViewTransformInfo.IDENTITY
            }
        }
    )
    // Reading the state during composition means a new transform recomposes with the current
    // `progress` applied.
    val transform = boundingRectState.transform
    val animatedTranslationX = transform.translationX * progress
    val animatedTranslationY = transform.translationY * progress
    val animatedScale = 1f + (transform.scale - 1f) * progress
    val animatedRotation = transform.rotation * progress
    return modifier
        .graphicsLayer {
            translationX = animatedTranslationX
            translationY = animatedTranslationY
            scaleX = animatedScale
            scaleY = animatedScale
            rotationZ = animatedRotation
        }
}

/**
 * Variant used when vertical room is available. It fits the view's edit area along the vertical
 * direction.
 */
@Composable
private fun EditorAreaWithVerticalSpaceAvailable(
    editorUiBoundingRectState: BoundingRectState,
    height: Dp,
    editorArea: EditorAreaLayout,
    aspectRatio: Float,
    overlayContent: @Composable BoxScope.() -> Unit,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.height(height)) {
        // Starts as null, so `editAreaRect` is not published until the view first reports its
        // local bounds.
        var availableSpaceBounds by remember {
            mutableStateOf<RectF?>(null)
        }

        // The factory detaches `editorArea` from any previous parent before returning it. An
        // Android view can have only one parent, and both variants host this same instance.
        // `update` reapplies the aspect ratio on each update pass.
        AndroidView(
            factory = {
                (editorArea.parent as? ViewGroup)?.removeView(editorArea)

                editorArea.setOnEditAreaLocalBoundsChanged { bounds ->
                    availableSpaceBounds = bounds
                }

                editorArea
            },
            modifier = Modifier
                .fillMaxWidth(),
            update = {
                editorArea.applyAspectRatio(EditorAreaLayout.Direction.VERTICAL, aspectRatio)
            }
        )
        // Composed after the view, so within the Box the overlay draws above the editor.
        overlayContent()

        // Keyed on both inputs, so the effect reruns whenever either the editor rect or the local
        // bounds change. It only writes when both are known.
        LaunchedEffect(editorUiBoundingRectState.editorRect, availableSpaceBounds) {
            val editorRect = editorUiBoundingRectState.editorRect
            val bounds = availableSpaceBounds
            if (editorRect != null && bounds != null) {
                // Translate the local edit area bounds into the editor's coordinates
                editorUiBoundingRectState.editAreaRect = Rect(
                    offset = Offset(
                        x = editorRect.left + bounds.left,
                        y = editorRect.top + bounds.top
                    ),
                    size = Size(
                        width = bounds.width(),
                        height = bounds.height()
                    )
                )
            }
        }
    }
}

/**
 * Same structure as the roomy variant, but the aspect ratio is applied in the horizontal
 * direction.
 */
@Composable
private fun EditorAreaWithLimitedVerticalSpace(
    editorUiBoundingRectState: BoundingRectState,
    height: Dp,
    editorArea: EditorAreaLayout,
    aspectRatio: Float,
    overlayContent: @Composable BoxScope.() -> Unit,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.height(height)) {
        var limitedSpaceBounds by remember {
            mutableStateOf<RectF?>(null)
        }

        // Removing the view from its old parent lets it move here when the layout switches
        // branches.
        AndroidView(
            factory = {
                (editorArea.parent as? ViewGroup)?.removeView(editorArea)

                editorArea.setOnEditAreaLocalBoundsChanged { bounds ->
                    limitedSpaceBounds = bounds
                }

                editorArea
            },
            modifier = Modifier
                .fillMaxWidth(),
            update = {
                editorArea.applyAspectRatio(EditorAreaLayout.Direction.HORIZONTAL, aspectRatio)
            }
        )
        overlayContent()

        // Offsets the local edit-area bounds by the editor rect's top-left corner. For example, an
        // editor at (0, 100) with bounds at (10, 20) sized 500×300 gives a rect at (10, 120) of
        // the same size.
        LaunchedEffect(editorUiBoundingRectState.editorRect, limitedSpaceBounds) {
            val editorRect = editorUiBoundingRectState.editorRect
            val bounds = limitedSpaceBounds
            if (editorRect != null && bounds != null) {
                // Translate the local edit area bounds into the editor's coordinates
                editorUiBoundingRectState.editAreaRect = Rect(
                    offset = Offset(
                        x = editorRect.left + bounds.left,
                        y = editorRect.top + bounds.top
                    ),
                    size = Size(
                        width = bounds.width(),
                        height = bounds.height()
                    )
                )
            }
        }
    }
}
