/*
 * Builds a Compose screen for erasing and restoring parts of a bitmap around one ImageEraserView,
 * which is created once and shared by the app bar, the bottom bar, the back handler and the
 * hosting AndroidView. A BrushCursorView is tied to that view as its preview window and drawn as
 * an overlay in the top-start corner. The eraser's history flow drives the undo, redo and next
 * buttons. A saveable slider state sets the eraser width and shows a fading brush-size preview
 * while it is dragged. The next callback gets a lambda that reads the cropped image from the view
 * only when it is called.
 */
package app.sticker.screen

import android.graphics.Bitmap
import android.graphics.Matrix

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.linecorp.caldanor.model.viewmodel.ViewStateStore
import com.linecorp.caldanor.ui.widget.imageEdit.BrushCursorView
import com.linecorp.caldanor.ui.widget.imageEdit.ImageEraserView

import app.ui.component.LcsAppBarBackButton as AppBarBackButton
import app.ui.component.BottomBarButton
import app.ui.component.LcsAndroidSlider
import app.ui.component.LcsAppBar
import app.ui.component.LcsEraserWidthPreview
import app.ui.component.LcsPreviewWindowView
import app.ui.component.SliderState
import app.ui.component.ToolBarTextButton
import app.ui.component.UndoRedoButtons

import selrolin.EraserMode
import flags.isEnabled
import res.R
import state.collectAsUiState
import app.extension.toFloatArray
import app.extension.toPageConfig

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BoxScope.EraserTrimmingContent(
    bitmap: Bitmap?,
    baseMatrix: Matrix,
    viewStateStore: ViewStateStore,
    isLoading: Boolean = false,
    onNextClick: (() -> Bitmap?) -> Unit = {},
    onBackClick: (ImageEraserView) -> Unit = {},
) {
    val context = LocalContext.current
    // The title resource is chosen from the isEnabled flag each time this function recomposes.
    val title = if (isEnabled) {
        R.string.eraser_title
    } else {
        R.string.eraser_title_default
    }

    // The slider starts at 120 and is restored through SliderState.Saver after recreation, unlike
    // the views below, which are only remembered.
    val eraserWidthState = rememberSaveable(saver = SliderState.Saver) { SliderState(120) }
    // The remember has no keys, so the view and its viewStateStore come from the first composition
    // only, and later viewStateStore arguments are ignored.
    val eraserView = remember {
        ImageEraserView(context).apply {
            id = R.id.eraser_trimming_view
            this.viewStateStore = viewStateStore
        }
    }

    // The cursor gets the eraser view and is then set as that view's previewWindow, so the two
    // refer to each other for as long as they are remembered.
    val brushCursorView = remember {
        BrushCursorView(context, eraserView).also { cursor ->
            eraserView.previewWindow = cursor
        }
    }

    // Reading progress here makes each slider change recompose this function, which passes the new
    // width to both the AndroidView update and the preview window.
    val eraserWidthPx = eraserWidthState.progress

    // Only when not loading does back go to onBackClick. Otherwise the handler is
    // disabled and back passes to outer handlers.
    BackHandler(enabled = !isLoading) {
        // This does the same as the app bar back button, but that button has no loading check and
        // stays clickable while loading.
        onBackClick(eraserView)
    }

    Column(modifier = Modifier.matchParentSize()) {
        // neverEqualPolicy makes every emission from the history flow recompose the buttons, even
        // when it is equal to the previous value.
        val history = collectAsUiState(eraserView.history.flow, initial = null, policy = neverEqualPolicy())
            .value
        // The initial null gives the empty history state.
        val historyState = history.toPageConfig()

        LcsAppBar(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = Color.Black,
            windowInsets = TopAppBarDefaults.windowInsets,
            actions = {
                AppBarBackButton(
                    onClick = { onBackClick(eraserView) },
                    tint = Color.White,
                )
                Row(modifier = Modifier.fillMaxHeight().weight(1f)) {
                    UndoRedoButtons(
                        historyState.isUndoEnabled,
                        historyState.isRedoEnabled,
                        { eraserView.undo() },
                        { eraserView.redo() },
                    )
                }
                ToolBarTextButton(
                    text = stringResource(title),
                    enabled = historyState.isNextEnabled,
                    color = Color.White,
                ) {
                    // The lambda is passed unevaluated, so the cropped image, which may be null,
                    // is read only when the caller invokes it.
                    onNextClick { eraserView.croppedImage }
                }
            },
        )

        // While loading the eraser view is never added, so no image is loaded into it.
        if (!isLoading) {
            // With weight(1f) the eraser view takes all the height left between the app bar and
            // the bottom bar.
            LcsEraserTrimmingView(
                eraserTrimmingView = eraserView,
                bitmap = bitmap,
                baseMatrix = baseMatrix,
                eraserWidthPx = eraserWidthPx,
                modifier = Modifier.fillMaxSize().background(Color.Transparent).weight(1f),
            )
        }

        // Both callbacks set the mode directly on the shared eraser view, so no mode state is kept
        // in this function.
        EraserTrimmingBottomBar(
            sliderState = eraserWidthState,
            onEraseClick = {
                eraserView.currentEraserMode = EraserMode.Erase
            },
            onRestoreClick = {
                eraserView.currentEraserMode = EraserMode.Restore
            },
        )
    }

    // The preview sits outside the Column and overlays the top-start corner of the box. Its corner
    // radius is converted from dp to whole pixels, for example 8dp at density 2.0 gives 16.
    LcsPreviewWindowView(
        brushCursorView,
        Modifier
            .width(dimensionResource(R.dimen.preview_window_width))
            .height(dimensionResource(R.dimen.preview_window_height))
            .align(Alignment.TopStart),
        with(LocalDensity.current) { dimensionResource(R.dimen.preview_window_corner_radius).toPx() }.toInt(),
        eraserWidthPx,
    )

    // Shows the brush size preview while the slider is being dragged.
    AnimatedVisibility(
        visible = eraserWidthState.dragging,
        modifier = Modifier.align(Alignment.Center).height(200.dp).width(200.dp),
        enter = fadeIn(animationSpec = tween(300)),
        exit = fadeOut(animationSpec = tween(300)),
    ) {
        // The preview reads the live progress, so it resizes while the slider is dragged.
        LcsEraserWidthPreview(
            eraserWidthState.progress,
            Modifier.fillMaxSize(),
        )
    }
}

/**
 * Shows the width slider above two mode buttons and tracks which mode is selected in saveable
 * local state.
 */
@Composable
private fun EraserTrimmingBottomBar(
    sliderState: SliderState,
    modifier: Modifier = Modifier,
    onEraseClick: () -> Unit = {},
    onRestoreClick: () -> Unit = {},
) {
    Column(modifier = modifier.background(Color.Black).navigationBarsPadding()) {
        LcsAndroidSlider(
            sliderState,
            Modifier.fillMaxWidth().height(44.dp).padding(horizontal = 22.dp),
        )
        Row(
            modifier = Modifier.fillMaxWidth().height(dimensionResource(R.dimen.bottom_bar_height)),
            horizontalArrangement = Arrangement.Center,
        ) {
            // 0 = erase, 1 = restore
            var selectedMode by rememberSaveable { mutableStateOf(0) }

            BottomBarButton(
                R.drawable.ic_eraser,
                stringResource(R.string.eraser),
                selectedMode == 0,
            ) {
                // The selection is updated before the callback so the highlighted button matches
                // the mode sent to the view.
                selectedMode = 0
                onEraseClick()
            }
            BottomBarButton(
                R.drawable.ic_restore,
                stringResource(R.string.restore),
                selectedMode == 1,
            ) {
                selectedMode = 1
                onRestoreClick()
            }

            // Re-applies the restore mode when the selection comes back from saved state.
            LaunchedEffect(Unit) {
                // This runs once, on first composition, and any value other than 0 counts as
                // restore. Erase needs no resend because the AndroidView factory already sets it.
                if (selectedMode != 0) {
                    onRestoreClick()
                }
            }
        }
    }
}

/**
 * Attaches the given eraser view to the layout, keeps its width in step with eraserWidthPx and
 * loads the bitmap once.
 */
@Composable
fun LcsEraserTrimmingView(
    eraserTrimmingView: ImageEraserView,
    bitmap: Bitmap?,
    baseMatrix: Matrix,
    eraserWidthPx: Int,
    modifier: Modifier = Modifier,
) {
    // The update block reruns whenever eraserWidthPx changes and pushes the new width to the view.
    AndroidView(
        factory = {
            eraserTrimmingView.apply {
                // The factory sets Erase every time the view is attached, which replaces any mode
                // it had before.
                currentEraserMode = EraserMode.Erase
                setClipToOutline(true)
            }
        },
        modifier = modifier,
        update = { view ->
            view.eraserWidthPx = eraserWidthPx
        }
    )

    // The effect is keyed only on the view, so a bitmap or matrix passed in a later recomposition
    // is not loaded, and a null bitmap at first loads nothing.
    LaunchedEffect(eraserTrimmingView) {
        if (bitmap != null) {
            // The base matrix is handed to the view as a float array made by toFloatArray.
            eraserTrimmingView.setImage(bitmap, baseMatrix.toFloatArray())
        }
    }
}
