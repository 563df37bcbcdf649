/*
 * Hosts the brush's Android drawing view inside Compose and links it to the stroke history view
 * model, the shared BrushState and the action handler. The view factory stores the created view,
 * sends recorded strokes to the view model and restores saved paths either at once or after
 * layout. Effects push the selected brush into the view and turn each non-null edit state into one
 * handler call. Back either reports a zero-offset move or requests a Moved state.
 */
package app.editor.brush

import android.content.Context
import android.graphics.PointF
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import drawtool.BrushView
import brush.touch.StrokeListener
import editor.ui.BoundingRectState

@Composable
internal fun BrushContent(
    brushState: BrushState,
    brushViewModel: BrushHistoryViewModel,
    editorUiBoundingRectState: BoundingRectState,
    brushViewFactory: BrushViewFactory,
    brushActionHandler: BrushActionHandler,
    modifier: Modifier = Modifier,
) {
    // Set by the factory below; while it is null, the back handler and both effects return without
    // doing anything.
    var brushViewState: BrushView? by remember { mutableStateOf(null) }

    // Keyed on the view model so that the listener the factory adds is the same instance that
    // release later removes.
    val strokeListener = remember(brushViewModel) {
        StrokeListener { brushPath -> brushViewModel.addStroke(brushPath) }
    }
    val onBrushViewCreated: (Context) -> BrushView = remember(brushViewFactory, strokeListener, brushViewModel) {
        return@remember { context ->
            brushViewFactory.createBrushView(context).also { brushView ->
                brushViewState = brushView

                brushView.brushOperationManager.addStrokeListener(strokeListener)
                // Paths can only be restored once the view has been laid out
                if (!brushView.isLaidOut || brushView.isLayoutRequested) {
                    // Defers the restore to the next layout pass; that listener removes itself
                    // after it runs.
                    brushView.addOnLayoutChangeListener(BrushLayoutChangeListener(brushViewModel))
                } else {
                    brushView.brushOperationManager.replacePaths(brushViewModel.currentPaths)
                }
            }
        }
    }
    // Removes the listener the factory added, so a released view no longer appends strokes to the
    // history.
    val onBrushViewReleased: (BrushView) -> Unit = remember(strokeListener) {
        { releasedBrushView -> releasedBrushView.brushOperationManager.removeStrokeListener(strokeListener) }
    }

    // The edit area's gesture overlay forwards touches to the brush while the brush view is shown.
    LaunchedEffect(brushActionHandler) {
        brushActionHandler.onBrushReset()
    }

    AndroidView(
        factory = onBrushViewCreated,
        modifier = modifier,
        onRelease = onBrushViewReleased,
    )

    BackHandler {
        val view = brushViewState ?: return@BackHandler
        // With no non-eraser stroke, back is reported as a move with a zero offset; with one, it
        // closes the brush as the close button does.
        if (!brushViewModel.hasNonEraserStroke) {
            brushActionHandler.onBrushMoved(view, PointF(0f, 0f))
        } else {
            // Setting Moved hands the work to the edit-state effect below, which also clears
            // history and runs the tutorial callback.
            brushState.editState = BrushEditState.Moved
        }
    }

    val brush = brushState.selectedBrushItem
    // Restarts whenever the brush or its setting changes, then applies the values read from state
    // at that moment.
    LaunchedEffect(brush, brushState.selectedBrushSetting) {
        val oldBrush = brushState.selectedBrushItem
        val oldBrushSetting = brushState.selectedBrushSetting
        val view = brushViewState ?: return@LaunchedEffect

        view.brushOperationManager.setBrush(oldBrush, oldBrushSetting)
    }

    val editState = brushState.editState
    LaunchedEffect(editState) {
        // With no editor rect, the effect returns before consuming the state, so editState stays
        // set; a rect at left 40, top 120 gives the offset (-40, -120).
        val boundingRect = editorUiBoundingRectState.getEditorRect() ?: return@LaunchedEffect
        // Offset that moves the brush view back to the editor window origin
        val brushViewOffset = PointF(-boundingRect.left, -boundingRect.top)

        val currentEditState = brushState.editState ?: return@LaunchedEffect
        // Clearing before dispatch means each state is handled only once; the null relaunches this
        // effect, which then returns early at the null check.
        brushState.editState = null

        val brushView = brushViewState
        if (brushView == null) {
            // Without a view, the pending tutorial callback is dropped without being invoked.
            brushState.onCloseTutorialState = null
            return@LaunchedEffect
        }
        when (currentEditState) {
            is BrushEditState.Created -> brushActionHandler.onBrushCreated(brushView)
            is BrushEditState.Moved -> {
                brushActionHandler.onBrushMoved(brushView, brushViewOffset)
                // Only the Moved case clears the stroke history.
                brushViewModel.clearHistory()

                brushState.onCloseTutorialState?.invoke()
                brushState.onCloseTutorialState = null
            }

            is BrushEditState.Finished -> brushActionHandler.onBrushFinished(brushView)
            is BrushEditState.Cleared -> brushActionHandler.onBrushCleared(brushView)
        }
    }
}
