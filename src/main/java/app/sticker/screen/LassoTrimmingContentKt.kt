/*
 * Shows a lasso trimming screen: a black app bar with back, undo/redo and submit buttons sits
 * above an embedded LassoImageEditView that draws the bitmap, with two tooltip hosts at the
 * bottom. LassoTrimmingContent creates and remembers one view instance, and every callback (back,
 * next, undo, redo) either calls that same instance or passes it out. The view's trimming update
 * listener writes a new HistoryState, which recomposes the app bar's enabled states, and it also
 * decides which of the two toast hosts is visible. ComposableLassoTrimmingView hosts the view
 * through AndroidView only while not loading.
 */
package app.sticker.screen

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import app.R
import app.mask.HistoryState
import app.ui.component.LcsAppBarBackButton as BackIconButton
import app.ui.component.LcsAppBar
import app.ui.component.ToolBarTextButton
import app.ui.component.UndoRedoButtons
import app.ui.toast.ToolTipDialog
import app.ui.toast.rememberToastHostState
import com.linecorp.caldanor.ui.widget.imageEdit.LassoImageEditView
import flags.isEnabled
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.ui.graphics.Color

@Composable
fun ComposableLassoTrimmingView(
    lassoTrimmingView: LassoImageEditView,
    bitmap: Bitmap,
    baseMatrix: Matrix,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
    showPathPoints: Boolean = true
) {
    // While isLoading is true the AndroidView is left out of the composition entirely, so the view
    // is detached; once loading ends it is added back, and the factory block runs again on the
    // same remembered instance.
    if (!isLoading) {
        AndroidView(
            factory = { context ->
                lassoTrimmingView.apply {
                    clipToOutline = true
                    setShowPathPoints(showPathPoints)
                    // Re-apply the base matrix whenever the view is resized.
                    onSizeChangeListener = LassoImageEditView.OnSizeChangeListener {
                        this.baseMatrix = baseMatrix
                    }
                }
            },
            modifier = modifier,
            update = { view ->
                view.updateBitmap(bitmap)
            }
        )
    }
}

@Composable
fun BoxScope.LassoTrimmingContent(
    bitmap: Bitmap?,
    baseMatrix: Matrix,
    showPathPoints: Boolean,
    tooltipMessage: String,
    message: String? = null,
    showTooltip: Boolean = true,
    isResetEnabled: Boolean = false,
    isLoading: Boolean = false,
    onNextClick: (LassoImageEditView) -> Unit = {},
    onBackClick: (LassoImageEditView) -> Unit = {},
    onTooltipShown: () -> Unit = {}
) {

    val context = LocalContext.current

    // The alternate label is used only when both the flag and isResetEnabled are true; for
    // example, isResetEnabled = true with the flag off still gives lasso_trimming_submit.
    val toolbarIcon = if (isEnabled && isResetEnabled)
        R.string.lasso_trimming_submit_alternate
    else
        R.string.lasso_trimming_submit

    // History state for undo/redo and submit availability.
    var trimmingState by remember { mutableStateOf(HistoryState()) }
    // toastHost carries the tooltip from the LaunchedEffect below, while otherToastHost carries
    // the message shown when trimming becomes ready.
    val toastHost = rememberToastHostState()
    val otherToastHost = rememberToastHostState()
    val viewScope = rememberCoroutineScope()

    // remember has no keys, so one view lives for as long as this content stays in composition,
    // and its listener keeps the message value from the first composition.
    val lassoImageEditView = remember {
        LassoImageEditView(context).apply {
            id = R.id.lasso_trimming_view
            // Each update replaces trimmingState, so the undo/redo and submit buttons recompose to
            // match the view.
            onTrimmingUpdateListener = LassoImageEditView.OnTrimmingUpdateListener { lassoTrimming ->
                trimmingState = HistoryState(
                    lassoTrimming.canRedo,
                    lassoTrimming.canUndo,
                    lassoTrimming.isReadyToTrim
                )
                // If the ready message is already showing when another ready update arrives,
                // dismissing it is the whole reaction; otherwise the tooltip is closed and the
                // message is shown.
                if (lassoTrimming.isReadyToTrim) {
                    if (otherToastHost.isShowing) {
                        otherToastHost.dismiss()
                        return@OnTrimmingUpdateListener
                    }

                    if (
                        toastHost.isShowing
                    ) {
                        toastHost.dismiss()
                    }
                        message?.let {
                            // The show call runs in a scope tied to this composition, so leaving
                            // the screen cancels it.
                            viewScope.launch {
                                otherToastHost.show(it, duration = SnackbarDuration.Short)
                            }
                        }
                }
            }
        }
    }

    // Back goes to onBackClick only while not loading; otherwise the default back
    // handling applies.
    BackHandler(enabled = !isLoading) { onBackClick(lassoImageEditView) }

    Column(
        modifier = Modifier.matchParentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LcsAppBar(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = Color.Black,
            windowInsets = TopAppBarDefaults.windowInsets,
            actions = {
                BackIconButton(
                    onClick = { onBackClick(lassoImageEditView) },
                    tint = Color.White
                )
                Row(modifier = Modifier.fillMaxHeight().weight(1f)) {
                    UndoRedoButtons(
                        canRedo = trimmingState.isRedoEnabled,
                        canUndo = trimmingState.isUndoEnabled,
                        onRedo = { lassoImageEditView.redo() },
                        onUndo = { lassoImageEditView.undo() }
                    )
                }
                ToolBarTextButton(
                    text = stringResource(toolbarIcon),
                    enabled = trimmingState.isNextEnabled,
                    color = Color.White
                ) {
                    // The button is enabled only when trimmingState.isNextEnabled is true, which
                    // the listener sets from the third HistoryState argument, isReadyToTrim.
                    onNextClick(lassoImageEditView)
                }
            }
        )

        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black)
                .navigationBarsPadding()
        ) {
            // With a null bitmap no view is hosted, but the two tooltip hosts below still render.
            if (bitmap != null) {
                ComposableLassoTrimmingView(
                    lassoTrimmingView = lassoImageEditView,
                    bitmap = bitmap,
                    baseMatrix = baseMatrix,
                    isLoading = isLoading,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Transparent),
                    showPathPoints = showPathPoints
                )
            }
            // Both hosts share the bottom-center slot; otherToastHost is drawn first, so toastHost
            // appears on top if both are showing.
            ToolTipDialog(otherToastHost, Modifier.align(Alignment.BottomCenter))
            ToolTipDialog(toastHost, Modifier.align(Alignment.BottomCenter))
        }
    }

    // Runs on first composition and again whenever showTooltip changes, cancelling any run still
    // in progress.
    LaunchedEffect(showTooltip) {
        // onTooltipShown runs only after toastHost.show returns, and not at all if the effect is
        // cancelled before that point.
        if (showTooltip) {
            toastHost.show(
                tooltipMessage,
                duration = SnackbarDuration.Short
            )
            onTooltipShown()
        }
    }
}
