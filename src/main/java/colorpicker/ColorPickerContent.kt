/*
 * Shows a color-picker magnifier over the target content: it fades and scales in while the state
 * is visible and stays composed until the fade-out ends. Taps and drags move the picked point
 * through the NormalizedPointMapper, and each change of position samples one pixel from a snapshot
 * of the supplied GraphicsLayer into the state. The sampler lives in a DisposableEffect keyed on
 * that layer and reaches the magnifier through a nullable state variable. Sampling is skipped
 * while it is null.
 */
package colorpicker

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import editor.EditorUiBoundingRectState
import editor.R

import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.launch

import units.toDpRect
import units.toPixels

// Ring drawn around the picked color inside the magnifier.
private fun DrawScope.drawRingIndicator(
    color: Color
) {
    val center = Offset(size.width / 2f, size.height / 2f)
    // The ring's outer edge is kept inside the magnifier's stroke: with the constants below, (96dp
    // - 2dp) / 2 = 47dp.
    val maxIndicatorRadius =
        (PickerSize - StrokeWidth * 2) / 2f
    // 47dp - 8dp = 39dp, so the ring band is 8dp wide.
    val innerRadius =
        maxIndicatorRadius - IndicatorPadding
    val strokeWidth =
        (maxIndicatorRadius - innerRadius).toPx()
    // The stroke is centered on its path, so the radius is moved out by half the width: 39dp + 4dp
    // = 43dp, putting the band between 39dp and 47dp.
    val indicatorRadius = innerRadius.toPx() + strokeWidth / 2f
    drawArc(
        color = color,
        startAngle = 0f,
        sweepAngle = 360f,
        useCenter = false,
        topLeft = Offset(
            center.x - indicatorRadius,
            center.y - indicatorRadius
        ),
        size = Size(indicatorRadius * 2f, indicatorRadius * 2f),
        style = Stroke(
            width = strokeWidth,
            cap = StrokeCap.Round
        )
    )
}

@Composable
fun ColorPickerContent(
    state: ColorPickerState,
    editorUiBoundingRectState: EditorUiBoundingRectState,
    targetContentGraphicsLayerProvider: () -> GraphicsLayer,
    modifier: Modifier = Modifier,
) {
    // Showing starts at once over ShortDuration; hiding waits LongDuration before the same short
    // fade.
    val alphaAndScale = animateFloatAsState(
        if (state.isVisible) 1f else 0f,
        animationSpec = tween(
            ShortDuration.inWholeMilliseconds.toInt(),
            if (state.isVisible) 0 else LongDuration.inWholeMilliseconds.toInt()
        ),
        label = "alphaAndScale"
    )
    // Stays shown until the fade-out animation has finished.
    val shouldBeVisible = remember {
        derivedStateOf {
            state.isVisible ||
                    alphaAndScale.value > 0f
        }
    }
    val targetContentRect = editorUiBoundingRectState.targetContentRect
    val editorRect = editorUiBoundingRectState.editorRect
    // Nothing is drawn until both bounding rects are known, because the mapper and the overlay
    // bounds need them.
    if (shouldBeVisible.value && targetContentRect != null && editorRect != null) {
        // Rebuilt only when either rect changes, so positions stay tied to the current layout.
        val crop = remember(targetContentRect, editorRect) {
            NormalizedPointMapper(targetContentRect.size, editorRect)
        }
        // Starts picking at the center of the editor when no point has been chosen yet.
        LaunchedEffect(state.isVisible, crop) {
            if (state.isVisible && state.position == SourcePoint.Unspecified) {
                val center = editorRect.center
                state.position = crop.getEditorPoint(center.x, center.y)
            }
        }

        val density = LocalDensity.current
        val dpRect = remember(density, targetContentRect) {
            // Pixel bounds are turned into dp so the overlay can be offset and sized exactly over
            // the target content.
            targetContentRect.toDpRect(density)
        }
        val overlayModifier = modifier
            .offset(dpRect.left, dpRect.top)
            .size(DpSize(dpRect.right - dpRect.left, dpRect.bottom - dpRect.top))

        // A lambda is passed so the animated value is read only where the magnifier uses it.
        val alphaAndScaleProvider = { alphaAndScale.value }
        ColorPickerMagnifier(
            state = state,
            crop = crop,
            graphicsLayer = targetContentGraphicsLayerProvider,
            alphaAndScaleProvider = alphaAndScaleProvider,
            modifier = overlayModifier,
        )

        // While the picker is shown, the back gesture closes it instead of being handled
        // elsewhere.
        BackHandler(onBack = {
            state.close()
        })
    }
}

@Composable
private fun ColorPickerMagnifier(
    state: ColorPickerState,
    crop: NormalizedPointMapper,
    graphicsLayer: () -> GraphicsLayer,
    alphaAndScaleProvider: () -> Float,
    modifier: Modifier = Modifier,
) {
    val pickerScope = rememberCoroutineScope()
    // Set and cleared by UpdatePixelColorProviderEffect; it is null before the effect runs and
    // after it is disposed.
    var pixelColorProvider by remember {
        mutableStateOf<ColorSampler?>(null)
    }
    var magnifierLoupe = modifier
    // Gestures are attached only while visible, so the fading-out overlay takes no input.
    if (state.isVisible) {
        magnifierLoupe = magnifierLoupe
            .pointerInput(pickerScope, crop, state, pixelColorProvider) {
                detectTapGestures(onTap = { tapOffset ->
                    val sourceOffset = crop.getSourcePoint(tapOffset.x, tapOffset.y)
                    val editorPoint = crop.getEditorPoint(sourceOffset.x, sourceOffset.y)
                    pickerScope.launch {
                        val color = pixelColorProvider?.sampleColor(sourceOffset.x, sourceOffset.y)
                        if (color != null) {
                            state.setColor(editorPoint, color)
                        }
                        // The picker closes after a tap even when no color could be sampled.
                        state.close()
                    }
                })
            }
            .pointerInput(pickerScope, crop, state, pixelColorProvider) {
                detectDragGestures(
                    onDragEnd = {
                        state.close()
                    },
                    onDrag = { _, dragAmount ->
                        val startOffset = crop.getSourceOffset(state.position)
                        if (startOffset != null) {
                            // The sum passes through getSourcePoint before being stored, the same
                            // mapping the tap path uses.
                            val sourceOffset = crop.getSourcePoint(
                                startOffset.x + dragAmount.x,
                                startOffset.y + dragAmount.y,
                            )
                            state.position = crop.getEditorPoint(sourceOffset.x, sourceOffset.y)
                        }
                    },
                )
            }
    }

    Box(
        modifier = magnifierLoupe,
    ) {
        val magnifierPainter = painterResource(R.drawable.color_picker_magnifier)
        // The canvas is offset by half its size so its center sits on the source point. For
        // example, if halfPickerSize is 96 and the source offset is (200, 300), the top-left goes
        // to (104, 204).
        val halfPickerSize = PickerSize.toPixels() / 2f
        val sourceOffset = crop.getSourceOffset(state.position)
        val magnifierOffset = if (sourceOffset != null) {
            IntOffset(
                (sourceOffset.x - halfPickerSize).roundToInt(),
                (sourceOffset.y - halfPickerSize).roundToInt(),
            )
        } else {
            // With no mappable position, the magnifier sits at the overlay's top-left corner.
            IntOffset.Zero
        }
        val alphaAndScale = alphaAndScaleProvider()
        Canvas(
            modifier = Modifier
                .size(PickerSize)
                .offset { magnifierOffset }
                .scale(alphaAndScale)
                .alpha(alphaAndScale)
        ) {
            with(magnifierPainter) {
                // The magnifier artwork is stretched to the full canvas, and the ring is drawn on
                // top of it.
                draw(size)
            }
            drawRingIndicator(color = state.color)
        }
    }

    // graphicsLayer() is called during composition, so a new layer instance re-keys the sampler
    // effect.
    UpdatePixelColorProviderEffect(
        graphicsLayer = graphicsLayer(),
        onUpdatePixelColorProvider = { pixelColorProvider = it },
    )

    // Re-samples the color whenever the picked point changes.
    LaunchedEffect(state.position) {
        // The effect ends early when the stored position cannot be mapped to a source offset.
        val startOffset = crop.getSourceOffset(state.position) ?: return@LaunchedEffect
        val sourceOffset = crop.getSourcePoint(startOffset.x, startOffset.y)
        // Nothing is set if no sampler exists yet or the point falls outside the bitmap.
        val color = pixelColorProvider?.sampleColor(sourceOffset.x, sourceOffset.y)
        if (color != null) {
            state.setColor(crop.getEditorPoint(sourceOffset.x, sourceOffset.y), color)
        }
    }
}

@Composable
fun UpdatePixelColorProviderEffect(
    graphicsLayer: GraphicsLayer,
    onUpdatePixelColorProvider: (ColorSampler?) -> Unit,
) {
    // On a new layer, the old sampler is cleared in onDispose before the new one is published.
    DisposableEffect(graphicsLayer) {
        val pixelColorProvider = object : ColorSampler {
            override suspend fun sampleColor(x: Float, y: Float): Color? {
                // A zero-sized layer is not snapshotted, and null is returned.
                if (graphicsLayer.size.width == 0 || graphicsLayer.size.height == 0) {
                    return null
                }
                // Every call takes a fresh snapshot, so the sample reflects the layer's current
                // content.
                val bitmap = graphicsLayer.toImageBitmap()

                val pixel = IntArray(1)
                // Coordinates are rounded to the nearest pixel; for example, 10.6 reads column 11.
                val intX = x.roundToInt()
                val intY = y.roundToInt()
                // Points outside the bitmap, including negatives after rounding, return null
                // instead of reading.
                if (intX in 0..<bitmap.width && intY in 0..<bitmap.height) {
                    bitmap.readPixels(
                        pixel,
                        startX = intX,
                        startY = intY,
                        width = 1,
                        height = 1,
                    )
                    // The single int read from the bitmap is turned into a Color through
                    // Color(Int).
                    return Color(pixel[0])
                }
                return null
            }
        }
        onUpdatePixelColorProvider(pixelColorProvider)
        onDispose {
            // Clearing the sampler here keeps callers from sampling a layer this effect no longer
            // tracks.
            onUpdatePixelColorProvider(null)
        }
    }
}

/**
 * Side length of the magnifier canvas, also used to center it and to size the ring.
 */
private val PickerSize = 96.dp

/**
 * Inset removed from each side of PickerSize before the ring's outer radius is computed.
 */
private val StrokeWidth = 1.dp

/**
 * Width of the ring band, measured inward from its outer radius.
 */
private val IndicatorPadding = 8.dp

/**
 * Length of both the fade-in and fade-out tweens.
 */
private val ShortDuration = 150.milliseconds

/**
 * Delay before fading out, so the magnifier lingers after closing.
 */
private val LongDuration = 500.milliseconds
