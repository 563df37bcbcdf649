/*
 * Builds the fine-tune step of auto trimming: an editing area that hosts a `GrabCutView` and a
 * `HintOverlayView` inside an `AndroidView`, an app bar with undo, redo and next, and a bottom bar
 * with a width slider and eraser, restore and grab cut buttons. The views are remembered once and
 * handed to the classic view frame, so they outlive the loading toggle that removes and re-adds
 * that frame. Emissions from the view's history flow drive undo and redo enablement, hint
 * refreshes and whether the grab cut button shakes. `doGrabCut` runs the segmentation on the IO
 * scheduler, then redraws and refreshes the hint on the main thread.
 */
package app.sticker.screen

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.repeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.linecorp.caldanor.model.viewmodel.ViewStateStore
import com.linecorp.caldanor.ui.widget.imageEdit.GrabCutView
import com.linecorp.caldanor.ui.widget.imageEdit.HintOverlayView
import com.linecorp.caldanor.ui.widget.imageEdit.BrushCursorView

import eraser.MarkerEraserHistory
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.LcsAndroidSlider
import app.ui.component.LcsEraserWidthPreview
import app.ui.component.LcsPreviewWindowView
import app.ui.component.ToolBarTextButton
import app.ui.component.BottomBarButton
import app.ui.component.UndoRedoButtons as LcsUndoRedoButtons
import app.ui.component.SliderState
import app.screen.TrimmingScreen
import app.extension.toPageConfig
import app.lifecycle.SchedulerProvider
import analytics2.AnalyticsEvent
import logging.CompositeLogger
import logging.LogTag
import selrolin.EraserMode
import effect.FlowCollectEffect
import state.collectAsUiState
import flags.isEnabled
import kotlinx.coroutines.Dispatchers
import res.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only a click reaches the caller. The eraser/restore choice is held here as 0 (eraser) or 1
 * (restore) and is saved across recreation, while the grab cut button is never shown as selected
 * and can only shake.
 */
@Composable
private fun AutoTrimmingBottomBar(
    sliderState: SliderState,
    modifier: Modifier = Modifier,
    highlightGrabCut: Boolean = false,
    onEraser: () -> Unit = {},
    onRestore: () -> Unit = {},
    onGrabCut: () -> Unit = {},
) {
    Column(
        modifier = modifier
            .background(color = Color.Black)
            .navigationBarsPadding(),
    ) {
        LcsAndroidSlider(
            sliderState,
            Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 22.dp),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.bottom_bar_height)),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            var selectedMode by rememberSaveable { mutableStateOf(0) }
            BottomBarButton(
                R.drawable.ic_eraser,
                stringResource(R.string.eraser),
                selectedMode == 0,
                onClick = {
                    selectedMode = 0
                    onEraser()
                },
            )
            BottomBarButton(
                R.drawable.ic_restore,
                stringResource(R.string.restore),
                selectedMode == 1,
                onClick = {
                    selectedMode = 1
                    onRestore()
                },
            )

            // `remember` is not keyed, so `highlightGrabCut` seeds this only on first composition
            // and later changes arrive through the effect below. The finished listener clears the
            // flag so a later true can start a new shake.
            var isShaking by remember { mutableStateOf(highlightGrabCut) }
            // With three reversed 200 ms iterations the offset runs 0 → -10 → 0 → -10 over 600 ms
            // and ends on the target. Once `isShaking` is cleared, the target becomes 0 and the
            // same spec plays back to rest.
            Box(
                modifier = Modifier.shake(
                    enabled = isShaking,
                    translationY = -10f,
                    iteration = 3,
                    durationInMs = 200,
                    finishedListener = { isShaking = false },
                ),
            ) {
                BottomBarButton(
                    R.drawable.ic_grab_cut,
                    stringResource(R.string.grab_cut),
                    onClick = onGrabCut,
                )
            }

            // Only a change to true starts a shake; a change to false does not cut a running one
            // short.
            LaunchedEffect(highlightGrabCut) {
                if (highlightGrabCut) {
                    isShaking = true
                }
            }
            // Restores the restore mode after recreation and draws attention to grab cut once
            LaunchedEffect(Unit) {
                // A saved value of 1 means restore was chosen before recreation, so the mode is
                // pushed to the view again; eraser needs no call here.
                if (selectedMode != 0) {
                    onRestore()
                }
                isShaking = true
            }
        }
    }
}

/**
 * Uses the `BoxScope` receiver so the preview window and width preview can be aligned over the
 * whole column. `onNextClick` gets a provider rather than a bitmap, so the cropped image is read
 * only when the caller calls it, and `requireNotNull` throws if the view has none then.
 */
@Composable
fun BoxScope.AutoTrimmingFineTuneContent(
    maskedImage: Bitmap,
    mask: Bitmap,
    viewStateStore: ViewStateStore,
    logEvent: (AnalyticsEvent) -> Unit,
    isLoading: Boolean = false,
    onNextClick: (providePreviewBitmap: () -> Bitmap) -> Unit = {},
    onBackClick: (GrabCutView) -> Unit = {},
) {
    val context = LocalContext.current
    val titleResId =
        if (isEnabled) R.string.move_sticker_tips_title
        else R.string.auto_adjust_cropping_title

    // A progress of 30 is the starting brush width; the same progress feeds the view's
    // `eraserWidthPx` and both preview windows.
    val sliderState = rememberSaveable(saver = SliderState.Saver) { SliderState(30) }
    // These instances live as long as this composable stays composed, so edits and history survive
    // the editing area being removed while loading.
    val cropBrushView = remember {
        GrabCutView(context).apply {
            id = R.id.grab_cut_trimming_view
            this.viewStateStore = viewStateStore
        }
    }
    val hintView = remember { HintOverlayView(context) }
    val brushCursor = remember {
        // The link runs both ways: the cursor wraps the grab cut view and is also set as that
        // view's preview window.
        BrushCursorView(context, cropBrushView).also {
            cropBrushView.previewWindow = it
        }
    }

    // While loading, back is not intercepted here; otherwise the view itself is passed to the
    // caller.
    BackHandler(enabled = !isLoading) {
        onBackClick(cropBrushView)
    }

    Column(modifier = Modifier.matchParentSize()) {
        // `neverEqualPolicy` makes every emission recompose, even when the flow emits an equal or
        // identical history object. A non-`MarkerEraserHistory` value, like the null initial
        // value, reaches `toPageConfig` as null.
        val history = collectAsUiState(
            cropBrushView.history.flow,
            initial = null,
            policy = neverEqualPolicy(),
        ).value
        val historyState = (history as? MarkerEraserHistory).toPageConfig()

        val highlightState = remember { GrabCutHighlightState(true) }
        // Highlights grab cut when the user made a new edit since the last run
        val shouldHighlightGrabCut = remember(historyState) {
            derivedStateOf {
                val highlight = historyState.isUndoEnabled &&
                    !historyState.isRedoEnabled &&
                    highlightState.enabled &&
                    highlightState.historyCount != historyState.historyCount
                highlightState.historyCount = historyState.historyCount
                highlight
            }
        }

        // The undo/redo row takes the width between the back button and the next button through
        // its weight of 1.
        LcsAppBar(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = Color.Black,
            windowInsets = TopAppBarDefaults.windowInsets,
            actions = {
                LcsAppBarBackButton(tint = Color.White)
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                ) {
                    LcsUndoRedoButtons(
                        historyState.isUndoEnabled,
                        historyState.isRedoEnabled,
                        { cropBrushView.undo() },
                        { cropBrushView.redo() },
                    )
                }
                ToolBarTextButton(
                    stringResource(titleResId),
                    enabled = historyState.isNextEnabled,
                    color = Color.White,
                    onClick = {
                        onNextClick { requireNotNull(cropBrushView.croppedImage) }
                    },
                )
            },
        )

        // Saved so the automatic first grab cut runs once per screen, even after recreation, while
        // the mask is set again on every init.
        var isFirstGrabCut by rememberSaveable { mutableStateOf(true) }
        // While loading, the whole editing frame leaves composition; when it returns, the frame is
        // rebuilt and `onInit` runs again.
        if (!isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color.Transparent)
                    .weight(1f),
            ) {
                LcsGrabCutTrimmingView(
                    cropBrushView,
                    hintView,
                    sliderState.progress,
                    Modifier.fillMaxSize(),
                ) {
                    // Runs inside the init effect, so the first grab cut is awaited there before
                    // the flag is cleared.
                    cropBrushView.setMaskImage(maskedImage, mask)
                    if (isFirstGrabCut) {
                        doGrabCut(cropBrushView, true, hintView)
                        isFirstGrabCut = false
                    }
                }
                // The hint follows only undoable entries that carry a non-empty marker history.
                FlowCollectEffect(cropBrushView.history.flow) { entry ->
                    if (entry.hasUndo()) {
                        val markerHistory = entry as? MarkerEraserHistory
                        if (markerHistory != null && markerHistory.getUndoCount() > 0) {
                            // The hint gets the view's current display matrix so the marker copy
                            // lines up with what is on screen. If `maskBitmapCopy` is null, the
                            // hint is left as it was.
                            val transformMatrix = cropBrushView.displayMatrixForMask
                            cropBrushView.marker.maskBitmapCopy?.let { marker ->
                                hintView.updateHint(marker, transformMatrix)
                            }
                        }
                    }
                }
            }
        }

        // Grab cuts launched from the button belong to this composition and are cancelled if the
        // content leaves it.
        val scope = rememberCoroutineScope()
        val highlightGrabCut = shouldHighlightGrabCut.value
        // After one highlight the flag is switched off, so strokes no longer trigger a shake until
        // grab cut is tapped and turns it back on.
        if (highlightGrabCut) {
            highlightState.enabled = false
        }

        AutoTrimmingBottomBar(
            sliderState,
            highlightGrabCut = highlightGrabCut,
            onEraser = {
                logEvent(TrimmingScreen.GrabCutAdjustScreen.GrabCutAdjustActions.eraserAction())
                cropBrushView.currentEraserMode = EraserMode.Erase
            },
            onRestore = {
                logEvent(TrimmingScreen.GrabCutAdjustScreen.GrabCutAdjustActions.restoreAction())
                cropBrushView.currentEraserMode = EraserMode.Restore
            },
            onGrabCut = {
                logEvent(TrimmingScreen.GrabCutAdjustScreen.GrabCutAdjustActions.autoCropAction())
                scope.launch {
                    // Not awaited: the click returns at once and the highlight bookkeeping below
                    // runs before the grab cut finishes.
                    doGrabCut(cropBrushView, false, hintView)
                }
                highlightState.enabled = true
                highlightState.historyCount = highlightState.historyCount + 1
            },
        )
    }

    // Placed outside the column so it overlays the top start corner, app bar included. The padding
    // is converted to pixels and truncated by `toInt()`.
    val previewModifier = Modifier
        .width(dimensionResource(R.dimen.preview_window_width))
        .height(dimensionResource(R.dimen.preview_window_height))
        .align(Alignment.TopStart)
    val eraserWidth = sliderState.progress
    val previewPaddingPx = with(LocalDensity.current) {
        dimensionResource(R.dimen.preview_window_padding).toPx()
    }
    LcsPreviewWindowView(brushCursor, previewModifier, previewPaddingPx.toInt(), eraserWidth)

    // Shown only while the slider is being dragged, fading in and out over 300 ms.
    AnimatedVisibility(
        visible = sliderState.dragging,
        modifier = Modifier
            .align(Alignment.Center)
            .height(200.dp)
            .width(200.dp),
        enter = fadeIn(tween(durationMillis = 300)),
        exit = fadeOut(tween(durationMillis = 300)),
    ) {
        LcsEraserWidthPreview(sliderState.progress, Modifier.fillMaxSize())
    }
}

/**
 * `factory` runs each time the `AndroidView` enters composition and stacks the hint above the grab
 * cut view, because it is added second. `update` runs again whenever `eraserWidth` changes and
 * pushes the new width to the view.
 */
@Composable
fun LcsGrabCutTrimmingView(
    grabCutTrimmingView: GrabCutView,
    hintView: HintOverlayView,
    eraserWidth: Int,
    modifier: Modifier = Modifier,
    onInit: suspend CoroutineScope.() -> Unit = {},
) {
    AndroidView(
        factory = { context ->
            FrameLayout(context).apply {
                // The views are kept across compositions, so detach them from any previous parent
                (grabCutTrimmingView.parent as? ViewGroup)?.removeView(grabCutTrimmingView)
                (hintView.parent as? ViewGroup)?.removeView(hintView)
                // Keeps the view's drawing inside its outline, so strokes do not paint past its
                // bounds.
                grabCutTrimmingView.clipToOutline = true
                addView(
                    grabCutTrimmingView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                )
                // Both children fill the frame, so the hint overlay covers the whole view area
                // whenever it is made visible.
                hintView.visibility = View.GONE
                addView(
                    hintView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                )
            }
        },
        modifier = modifier,
        update = {
            grabCutTrimmingView.eraserWidthPx = eraserWidth
        },
    )
    // Keyed on the view instance, which is remembered by the caller, so onInit reruns only when
    // this composable re-enters composition, for example after isLoading turns back to false.
    LaunchedEffect(grabCutTrimmingView) {
        onInit()
    }
}

/**
 * `performGrabCut` runs on the IO scheduler, and any exception is caught into the returned
 * `Result` instead of being thrown. Only on success does it hop to Main to invalidate the view and
 * refresh the hint, since views are touched there; on failure it logs, and callers here ignore the
 * result.
 */
suspend fun doGrabCut(
    grabCutView: GrabCutView,
    isInitial: Boolean,
    hintView: HintOverlayView,
): Result<Unit> = withContext(SchedulerProvider.io()) {
    runCatching { grabCutView.performGrabCut(isInitial) }
        .onSuccess {
            withContext(Dispatchers.Main) {
                grabCutView.invalidate()
                updateHintView(grabCutView, hintView)
            }
        }
        .onFailure {
            CompositeLogger.error(it, LogTag.TRIMMING_GRABCUT_SCREEN_DO_GRABCUT, "Grabcut failed")
        }
}

/**
 * `composed` gives each use its own animation state. Both axes use the same spec, but only the Y
 * animation reports completion, so the listener fires once per Y run, including the run back to
 * rest.
 */
private fun Modifier.shake(
    enabled: Boolean,
    translationX: Float = 0f,
    translationY: Float = 0f,
    iteration: Int = 1,
    durationInMs: Int = 200,
    finishedListener: ((Float) -> Unit)? = null,
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "shake"
        properties["enabled"] = enabled
    },
) {
    val offsetX by animateFloatAsState(
        targetValue = if (enabled) translationX else 0f,
        animationSpec = repeatable(
            iterations = iteration,
            animation = tween(durationMillis = durationInMs, easing = DecelerateInterpolator().toEasing()),
            repeatMode = RepeatMode.Reverse,
        ),
    )
    val offsetY by animateFloatAsState(
        targetValue = if (enabled) translationY else 0f,
        animationSpec = repeatable(
            iterations = iteration,
            animation = tween(durationMillis = durationInMs, easing = DecelerateInterpolator().toEasing()),
            repeatMode = RepeatMode.Reverse,
        ),
        finishedListener = finishedListener,
    )
    // A graphics-layer translation moves only the drawing, so the button shakes without re-laying
    // out the row.
    Modifier.graphicsLayer(translationX = offsetX, translationY = offsetY)
}

/**
 * If the view has no animation canvas, the hint stays as it was; otherwise it shows the canvas
 * layer with the same display matrix used by the history collector.
 */
private fun updateHintView(grabCutView: GrabCutView, hintView: HintOverlayView) {
    val grabCutAnimationCanvas = grabCutView.grabCutAnimationCanvas
    if (grabCutAnimationCanvas != null) {
        hintView.updateHint(grabCutAnimationCanvas.layerBitmap, grabCutView.displayMatrixForMask)
    }
}

/**
 * Wraps an Android `Interpolator` as a Compose `Easing` by passing each animation fraction to
 * `getInterpolation`.
 */
private fun Interpolator.toEasing(): Easing = Easing { fraction -> getInterpolation(fraction) }
