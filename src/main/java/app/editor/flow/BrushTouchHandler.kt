/*
 * Bridges brush-mode input to the brush history, the rendered view, the project controller and
 * analytics. Raw touch down, move and up events are forwarded to the touch dispatcher with a
 * timestamp. The brush callbacks drive the history view model and push the paths it returns into
 * the BrushView. onBrushReset and onBrushCancelled attach and detach this handler on the
 * bounding-box overlay. onBrushMoved ends the session, either rendering the strokes into the
 * project or returning focus to the root. Every analytics event carries the two project-type
 * values computed once at construction.
 */
package app.editor.flow

import app.editor2.EditorTop.BrushModal.BrushModalEvents
import analytics.AnalyticsTracker
import android.graphics.PointF
import android.graphics.RectF
import app.editor.EditorFocus.RootFocus
import app.editor.brush.BrushActionHandler
import app.editor.brush.BrushHistoryViewModel
import app.editor.mapping.toMediaKind
import app.editor.mapping.toPlaybackMode
import app.editor.project.BoundingBoxGestureHandler
import app.editor.project.BoundingBoxListener
import app.editor.project.EditorProjectController
import app.editor2.EditorTop
import app.editor3.EditorViewModel
import brush.model.Brush
import brush.touch.TouchAction
import brush.touch.TouchEventDispatcher
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import drawtool.BrushView

@Suppress("LongParameterList")
class BrushTouchHandler(
    private val brushViewModel: BrushHistoryViewModel,
    private val editorViewModel: EditorViewModel,
    private val editorProjectController: EditorProjectController,
    private val trackingUtil: AnalyticsTracker,
    private val brushTouchEventDispatcher: TouchEventDispatcher,
    private val editorAreaGestureOverlayHandler: BoundingBoxGestureHandler,
    projectBaseType: ProjectBaseType
) : BrushActionHandler,
    BoundingBoxListener {
    /**
     * Computed once from the project base type and passed with every analytics event this class
     * logs.
     */
    private val projectTypeKey = projectBaseType.toMediaKind()
    private val projectTypeLabel = projectBaseType.toPlaybackMode()
    /**
     * Kept because onTouchUp gets no coordinates: down and move update it, and up replays the last
     * point, or (0, 0) if nothing came before.
     */
    private var lastTouchPoint: PointF = PointF(0F, 0F)

    /**
     * Registers this handler on the overlay and shows it; onBrushCancelled undoes both steps.
     */
    override fun onBrushReset() {
        editorAreaGestureOverlayHandler.apply {
            addListener(this@BrushTouchHandler)
            show()
        }
    }

    override fun onTouchDown(x: Float, y: Float) {
        brushTouchEventDispatcher.postEvent(
            TouchAction.Down,
            x,
            y,
            System.currentTimeMillis()
        )
        lastTouchPoint.set(x, y)
    }

    override fun onBrushCancelled() {
        editorAreaGestureOverlayHandler.apply {
            removeListener(this@BrushTouchHandler)
            hide()
        }
    }

    /**
     * Adds a separator to the history, shows the paths it returns and logs the clear event.
     */
    override fun onBrushCreated(brushView: BrushView) {
        val paths = brushViewModel.addSeparator()
        brushView.brushOperationManager.replacePaths(paths)
        trackingUtil.logEvent(
            EditorTop.BrushModal.BrushModalEvents.clear(
                projectTypeKey,
                projectTypeLabel
            )
        )
    }

    /**
     * Ends the brush session by detaching the overlay first. Strokes are committed only when at
     * least one non-eraser stroke exists; otherwise the close event is logged and focus returns to
     * the root.
     */
    override fun onBrushMoved(brushView: BrushView, brushViewOffset: PointF) {
        onBrushCancelled()

        if (brushViewModel.hasNonEraserStroke) {
            trackingUtil.logEvent(
                EditorTop.BrushModal.BrushModalEvents.finish(
                    projectTypeKey,
                    projectTypeLabel
                )
            )
            val currentPaths = brushViewModel.currentPaths
            val rendered = brushView.renderBitmap(
                brushViewModel.brushDataProvider,
                currentPaths
            )
            val bitmap = rendered?.bitmap
            val rect = rendered?.rect
            // The rect is copied into a new RectF, and a missing result or rect leaves the box
            // null.
            val boundingBox = if (rendered != null && rect != null) RectF(rect) else null

            if (bitmap != null && boundingBox != null) {
                // Shift the view offset by the origin of the rendered bounds
                val calculatedOffset = PointF(brushViewOffset.x, brushViewOffset.y).apply {
                    // Example: an offset of (10, 20) with bounds starting at (5, 7) gives (15,
                    // 27), the position passed to drawBrush.
                    offset(boundingBox.left, boundingBox.top)
                }

                editorProjectController.drawBrush(
                    bitmap = bitmap,
                    rightOffset = calculatedOffset,
                    brushPaths = currentPaths
                )
            } else {
                // The operation is canceled when the above processing fails.
                editorViewModel.updateState(RootFocus())
            }
        } else {
            trackingUtil.logEvent(EditorTop.BrushModal.BrushModalEvents.close(projectTypeKey, projectTypeLabel))
            editorViewModel.updateState(RootFocus())
        }
    }

    override fun onTouchUp() {
        brushTouchEventDispatcher.postEvent(
            TouchAction.Up,
            lastTouchPoint.x,
            lastTouchPoint.y,
            System.currentTimeMillis()
        )
    }

    override fun onBrushFinished(brushView: BrushView) {
        // Steps the history forward and shows the returned paths; onBrushCleared is the backward
        // counterpart, using undo.
        val redo = brushViewModel.redo()
        brushView.brushOperationManager.replacePaths(redo)
        trackingUtil.logEvent(
            EditorTop.BrushModal.BrushModalEvents.redo(
                projectTypeKey,
                projectTypeLabel
            )
        )
    }

    override fun onTouchMove(x: Float, y: Float) {
        brushTouchEventDispatcher.postEvent(
            TouchAction.Move,
            x,
            y,
            System.currentTimeMillis()
        )
        lastTouchPoint.set(x, y)
    }

    override fun onBrushCleared(brushView: BrushView) {
        val undo = brushViewModel.undo()
        brushView.brushOperationManager.replacePaths(undo)
        trackingUtil.logEvent(EditorTop.BrushModal.BrushModalEvents.undo(projectTypeKey, projectTypeLabel))
    }

    override fun onBrushSelected(brush: Brush) {
        // Brushes with no DrawingTool mapping return null, so no event is logged for them.
        brush.toEditorBrushType()?.let {
            trackingUtil.logEvent(
                EditorTop.BrushModal.BrushModalEvents.byBrushType(
                    it,
                    projectTypeKey,
                    projectTypeLabel
                )
            )
        }
    }
}
