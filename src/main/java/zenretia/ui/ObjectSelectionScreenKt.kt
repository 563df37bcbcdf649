/*
 * Shows a screen where the user drags a finger over an image to mark an object, and passes each
 * finished stroke up for processing. ObjectSelectionScreen holds the app bar, back handling and
 * discard dialog, and hands the rest to ObjectSelectionCanvas. The canvas works out the image
 * viewport from its measured size and reports a PreviewViewInfo whenever that viewport changes. It
 * attaches selectionGestures only while the state is idle. The gestures collect canvas-pixel
 * points for SelectionStrokeOverlay to draw live, then normalize them into an
 * ObjectSelectionStroke sent up together with the same PreviewViewInfo. The drawn points are
 * cleared once processing stops or an error arrives.
 */
package zenretia.ui

import android.graphics.BlurMaskFilter
import android.graphics.RectF
import android.util.Size
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.linecorp.caldanor.zenretia.segmentation.NormalizedSelectionPoint
import com.linecorp.caldanor.zenretia.segmentation.ObjectSelectionStroke
import common.R as CommonR
import app.ui.component.showAlertDialog
import app.ui.component.LcsAppBarBackButton
import app.ui.component.LcsAppBar
import app.ui.component.StatusTone
import zenretia.R
import app.extension.ScaleType
import app.extension.mapSizeToRect
import androidx.compose.foundation.clickable
import kotlin.math.roundToInt
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import app.flags.ObjectSelectionStage
import app.flags.ObjectSelectionUiState
import app.flags.PreviewViewInfo
import app.theme.PaletteColors.surface as CanvasBackground
import app.theme.PaletteColors.IconDisabled
import app.theme.PaletteColors.loadingIndicatorColor as LoadingIndicatorColor
import app.theme.PaletteColors.contentPrimary as TextPrimary
import app.theme.PaletteColors.subText as TextSecondary

/**
 * Stateless apart from the dialog flag: every action goes out through the callbacks, and the flags
 * in uiState decide which controls are enabled.
 */
@Composable
fun ObjectSelectionScreen(
    uiState: ObjectSelectionUiState,
    onBack: () -> Unit,
    onPreviewViewConfigured: (PreviewViewInfo) -> Unit,
    onStrokeCompleted: (ObjectSelectionStroke, PreviewViewInfo) -> Unit,
    onReset: () -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held with remember rather than rememberSaveable, so an open dialog closes again if the
    // activity is recreated.
    var showDiscardDialog by remember { mutableStateOf(false) }
    // Ask for confirmation before leaving while a selection exists.
    val handleBack: () -> Unit = {
        if (uiState.hasStrokes) {
            showDiscardDialog = true
        } else {
            onBack()
        }
    }
    // The system back gesture runs the same handleBack as the app-bar button, so both paths ask
    // before discarding strokes.
    BackHandler(onBack = handleBack)

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        LcsAppBar(
            backgroundColor = Color.Black,
            navigationIcon = {
                LcsAppBarBackButton(
                    onClick = handleBack,
                    tint = Color.White,
                )
            },
            actions = {
                Text(
                    text = stringResource(CommonR.string.next),
                    modifier = Modifier
                        .clickable(
                            interactionSource = null,
                            indication = null,
                            enabled = uiState.isReady,
                            onClick = onNext,
                        )
                        .padding(vertical = 8.dp),
                    color = if (uiState.isReady) {
                        TextPrimary
                    } else {
                        TextPrimary.copy(alpha = 0.38f)
                    },
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            },
            windowInsets = TopAppBarDefaults.windowInsets,
        )
        // weight(1f) gives the content all the height left under the app bar, and the
        // navigation-bar inset keeps the guide text clear of the system bar.
        ObjectSelectionContent(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .windowInsetsPadding(WindowInsets.navigationBars),
            uiState = uiState,
            onPreviewViewConfigured = onPreviewViewConfigured,
            onStrokeCompleted = onStrokeCompleted,
            onReset = onReset,
        )
    }

    if (showDiscardDialog) {
        // Dismissing only hides the dialog, while confirming hides it and leaves the screen, which
        // is how the strokes get discarded.
        showAlertDialog(
            body = stringResource(R.string.discard_dialog_message),
            onDismissRequest = { showDiscardDialog = false },
            actionButtonText = stringResource(R.string.discard_dialog_confirm),
            onActionButtonClick = {
                showDiscardDialog = false
                onBack()
            },
            title = stringResource(R.string.discard_dialog_title),
            actionTone = StatusTone.Danger,
            dismissButtonText = stringResource(R.string.discard_dialog_cancel),
        )
    }
}

/**
 * Stacks the canvas, which takes all spare height, above a fixed guide text.
 */
@Composable
private fun ObjectSelectionContent(
    uiState: ObjectSelectionUiState,
    onPreviewViewConfigured: (PreviewViewInfo) -> Unit,
    onStrokeCompleted: (ObjectSelectionStroke, PreviewViewInfo) -> Unit,
    onReset: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
    ) {
        ObjectSelectionCanvas(
            uiState = uiState,
            onPreviewViewConfigured = onPreviewViewConfigured,
            onStrokeCompleted = onStrokeCompleted,
            onReset = onReset,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        )
        Text(
            text = stringResource(R.string.object_selection_guide),
            modifier = Modifier
                .alpha(if (uiState.previewBitmap == null && uiState.sourceBitmap == null) 0f else 1f)
                .fillMaxWidth()
                .padding(top = 40.dp, bottom = 32.dp),
            color = TextSecondary,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp,
        )
    }
}

/**
 * Draws the points in the overlay's own pixel space, which matches the gesture coordinates because
 * both fill the same box; an empty list draws nothing.
 */
@Composable
fun SelectionStrokeOverlay(
    points: ImmutableList<Offset>,
    modifier: Modifier = Modifier,
) {
    if (points.isEmpty()) return

    Canvas(modifier = modifier.fillMaxSize()) {
        // The dot radius used below is half this width, so a single tap looks as wide as a dragged
        // line.
        val strokeWidthPx = 12.dp.toPx()
        // Blurred outer glow drawn underneath the stroke.
        val maskStrokePaint = Paint().apply {
            color = ShadowColor
            style = PaintingStyle.Stroke
            strokeCap = StrokeCap.Round
            strokeJoin = StrokeJoin.Round
            strokeWidth = strokeWidthPx
            // A blur mask filter is only reachable through the framework paint; OUTER keeps the
            // blur outside the shape, so it adds a glow without softening the stroke itself.
            asFrameworkPaint().maskFilter = BlurMaskFilter(
                8.dp.toPx(),
                BlurMaskFilter.Blur.OUTER,
            )
        }

        // A path holding only a moveTo would draw nothing, so a single point becomes a circle, and
        // the glow paint switches to Fill so the halo surrounds a solid disc.
        if (points.size == 1) {
            maskStrokePaint.style = PaintingStyle.Fill
            drawIntoCanvas { canvas ->
                canvas.drawCircle(points.last(), strokeWidthPx / 2f, maskStrokePaint)
            }
            drawCircle(
                color = PointColor,
                radius = strokeWidthPx / 2f,
                center = points.last(),
            )
        } else {
            // The polyline joins the points in the order they were recorded; round caps and joins
            // hide the corners between the sampled segments.
            val path = Path().apply {
                moveTo(points.first().x, points.first().y)
                points.drop(1).forEach { point -> lineTo(point.x, point.y) }
            }
            // The glow is drawn before the coloured stroke so that the stroke sits on top of it.
            drawIntoCanvas { canvas ->
                canvas.drawPath(path, maskStrokePaint)
            }
            drawPath(
                path = path,
                color = PointColor,
                style = Stroke(
                    width = strokeWidthPx,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                ),
            )
        }
    }
}

/**
 * Fills the area with the background colour and, when not dark, repeats the transparent_tile
 * bitmap across it in both directions.
 */
@Composable
private fun TiledBackground(
    dark: Boolean,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(CanvasBackground),
    ) {
        if (!dark) {
            // The drawable is decoded once for each context, and the brush is rebuilt only when
            // the bitmap changes; checkNotNull throws if the resource cannot be loaded.
            val tilesBitmap = remember(context) {
                val drawable = checkNotNull(ContextCompat.getDrawable(context, R.drawable.transparent_tile))
                drawable.toBitmap().asImageBitmap()
            }
            val tilePattern = remember(tilesBitmap) {
                ShaderBrush(
                    ImageShader(
                        image = tilesBitmap,
                        tileModeX = TileMode.Repeated,
                        tileModeY = TileMode.Repeated,
                    ),
                )
            }

            Canvas(modifier = Modifier.fillMaxSize()) {
                drawRect(tilePattern)
            }
        }
    }
}

/**
 * The pointerInput key restarts the gesture handler whenever the viewport changes, so the loop
 * never checks points against an outdated rectangle.
 */
private fun Modifier.selectionGestures(
    viewportRect: Rect,
    onPointsChanged: (List<Offset>) -> Unit,
    onStrokeComplete: (ObjectSelectionStroke) -> Unit,
): Modifier = pointerInput(viewportRect) {
    awaitEachGesture {
        // Taps that start outside the viewport, or before it is known, end the gesture with no
        // callbacks at all.
        val down = awaitFirstDown(requireUnconsumed = false)
        if (viewportRect == Rect.Zero || !viewportRect.contains(down.position)) {
            return@awaitEachGesture
        }

        // The same mutable list is passed on every update, so the receiver has to copy it, as the
        // canvas does with toImmutableList.
        val path = mutableListOf(down.position)
        onPointsChanged(path)
        var lastPosition = down.position
        var change = down
        change.consume()
        // Only the pointer that started the gesture is followed; if its change is missing from an
        // event, the loop stops and the stroke is finished with what it has.
        while (change.pressed) {
            val event = awaitPointerEvent()
            val current = event.changes.firstOrNull { it.id == down.id } ?: break
            // Only record a point once the pointer has moved far enough from the last one.
            if (current.pressed && (current.position - lastPosition).getDistance() >= 6.dp.toPx()) {
                if (viewportRect.contains(current.position)) {
                    path += current.position
                    onPointsChanged(path)
                }
                // lastPosition moves on even when a point falls outside the viewport, so after
                // re-entering, the spacing is measured from the last place the finger was seen.
                lastPosition = current.position
            }
            // Consuming every change stops other pointer handlers from acting on this drag.
            current.consume()
            change = current
        }

        // Adds the lift-off point even if it is closer than the spacing threshold, so the stroke
        // ends where the finger left the screen.
        if (viewportRect.contains(change.position) && change.position != path.last()) {
            path += change.position
            onPointsChanged(path)
        }

        // A plain tap still produces a one-point stroke, and points outside the bounds are dropped
        // by toNormalizedPoint.
        onStrokeComplete(
            ObjectSelectionStroke(
                path.mapNotNull { point -> point.toNormalizedPoint(viewportRect) },
            ),
        )
    }
}

/**
 * Compose's Rect.contains excludes the right and bottom edges, so results lie in [0,1); for bounds
 * 40..440 by 0..300, the point (240,150) maps to (0.5, 0.5).
 */
fun Offset.toNormalizedPoint(bounds: Rect): NormalizedSelectionPoint? {
    if (bounds == Rect.Zero || !bounds.contains(this)) {
        return null
    }
    return NormalizedSelectionPoint(
        ((x - bounds.left) / (bounds.right - bounds.left)).coerceIn(0f, 1f),
        ((y - bounds.top) / (bounds.bottom - bounds.top)).coerceIn(0f, 1f),
    )
}

/**
 * Shown only when image loading has failed; errors from later stages use a toast instead.
 */
@Composable
private fun ErrorState(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.image_load_error),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 22.4.sp,
        )
    }
}

/**
 * Covers the whole canvas with a spinner while loading or processing.
 */
@Composable
private fun LoadingState(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = LoadingIndicatorColor,
        )
    }
}

/**
 * Combines the image, the touch handling, the stroke overlay, the reset button and the loading or
 * error overlays, all driven by uiState.
 */
@Composable
private fun ObjectSelectionCanvas(
    uiState: ObjectSelectionUiState,
    onPreviewViewConfigured: (PreviewViewInfo) -> Unit,
    onStrokeCompleted: (ObjectSelectionStroke, PreviewViewInfo) -> Unit,
    onReset: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Stays zero until the first onSizeChanged, and until then the viewport is Rect.Zero,
    // previewInfo is null and touches are ignored.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    val sourceBitmap = uiState.sourceBitmap
    // Area of the canvas covered by the image when fitted into it.
    val imageViewport = if (sourceBitmap != null) {
        val placement = if (canvasSize == IntSize.Zero) {
            Rect.Zero
        } else {
            Size(sourceBitmap.width, sourceBitmap.height).mapSizeToRect(
                RectF(0f, 0f, canvasSize.width.toFloat(), canvasSize.height.toFloat()),
                ScaleType.Fit,
            ).toComposeRect()
        }
        placement ?: Rect.Zero
    } else {
        Rect.Zero
    }
    // The Rect key is compared by value, so an unchanged viewport keeps the same PreviewViewInfo;
    // for a viewport from x 0 to 400 and y 100 to 300 this gives Size(400, 200).
    val previewInfo = remember(imageViewport) {
        if (imageViewport.isEmpty) {
            null
        } else {
            PreviewViewInfo(
                Size(
                    (imageViewport.right - imageViewport.left).roundToInt(),
                    (imageViewport.bottom - imageViewport.top).roundToInt(),
                ),
                density,
            )
        }
    }

    // Tells the parent about each new preview size and skips the null case, so no size is reported
    // before layout.
    LaunchedEffect(previewInfo) {
        if (previewInfo != null) {
            onPreviewViewConfigured(previewInfo)
        }
    }

    // onSizeChanged comes before clip and background, so it measures the full box that the
    // viewport is computed against.
    Box(
        modifier = modifier
            .onSizeChanged { canvasSize = it }
            .clip(RoundedCornerShape(12.dp))
            .background(if (uiState.isLoading) CanvasBackground else Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // The tiles are hidden while loading, leaving only the plain background.
        TiledBackground(
            dark = uiState.isLoading,
        )

        if (sourceBitmap != null) {
            // The viewport comes from sourceBitmap's size, so touches line up with a shown preview
            // only while both bitmaps have the same aspect ratio.
            val displayBitmap = uiState.previewBitmap ?: sourceBitmap
            // Keyed on sourceBitmap, so a new source image starts with no drawn points.
            var displayPoints by remember(sourceBitmap) {
                mutableStateOf<ImmutableList<Offset>>(persistentListOf())
            }
            // Also runs on first composition, when isProcessing is false; a finished stroke stays
            // on screen while processing runs and is cleared when it ends or fails.
            LaunchedEffect(uiState.isProcessing, uiState.error) {
                if (!uiState.isProcessing || uiState.error != null) {
                    displayPoints = persistentListOf()
                }
            }
            Image(
                bitmap = displayBitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (uiState.isIdle) {
                            Modifier.selectionGestures(
                                viewportRect = imageViewport,
                                onPointsChanged = { points ->
                                    displayPoints = points.toImmutableList()
                                },
                                onStrokeComplete = { stroke ->
                                    if (previewInfo != null) {
                                        onStrokeCompleted(stroke, previewInfo)
                                    }
                                },
                            )
                        } else {
                            Modifier
                        },
                    ),
                contentScale = ContentScale.Fit,
            )
            if (displayPoints.isNotEmpty()) {
                SelectionStrokeOverlay(points = displayPoints)
            }
            // The Unspecified tint keeps the icon's own colours when enabled; taps are ignored
            // until a stroke exists.
            Icon(
                painter = painterResource(R.drawable.ic_reset),
                contentDescription = stringResource(R.string.reset_selection),
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 8.dp, bottom = 8.dp)
                    .size(40.dp)
                    .clickable(
                        interactionSource = null,
                        indication = null,
                        enabled = uiState.hasStrokes,
                        onClick = onReset,
                    ),
                tint = if (uiState.hasStrokes) {
                    Color.Unspecified
                } else {
                    IconDisabled
                },
            )
        }

        // A spinner takes priority over the error view, so a loading failure shows only once no
        // loading or processing is under way.
        if (uiState.isLoading || uiState.isProcessing) {
            LoadingState(modifier = Modifier.fillMaxSize())
        } else if (uiState.error == ObjectSelectionStage.IMAGE_LOADING) {
            ErrorState(modifier = Modifier.fillMaxSize())
        }
    }

    // Keyed on the error value, so a toast appears once per change; the same failure stage twice
    // in a row gives no second toast.
    LaunchedEffect(uiState.error) {
        when (uiState.error) {
            ObjectSelectionStage.IMAGE_LOADING -> Unit
            ObjectSelectionStage.SEGMENTATION,
            ObjectSelectionStage.SAVING,
                -> {
                Toast.makeText(context, R.string.selection_failed, Toast.LENGTH_SHORT).show()
            }

            null -> Unit
        }
    }
}

/**
 * Color(Long) reads the literal as ARGB, so the top byte makes the stroke partly transparent.
 */
private val PointColor = Color(0xBFB5FD1D)
/**
 * The glow uses the same colour fully opaque, which keeps the halo visible next to the translucent
 * stroke.
 */
private val ShadowColor = PointColor.copy(alpha = 1f)
