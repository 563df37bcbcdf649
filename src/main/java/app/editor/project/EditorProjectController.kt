package app.editor.project

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.core.view.doOnLayout
import androidx.core.view.doOnNextLayout
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import app.adjustment.EditOperation
import app.editor.HistoryAction
import app.editor.element.EditorElement
import app.editor.history.EditorHistoryManager
import app.editor.mapping.toLayerChange
import app.imageutil.isUriAccessible
import app.media.calculateFitSize
import app.sticker.mapper.setAnchorX
import app.sticker.mapper.setAnchorY
import com.linecorp.usersticker.editor.element.project.ProjectElement
import com.linecorp.usersticker.editor.element.project.TransformableElementView
import com.linecorp.usersticker.editor.element.project.VideoBaseElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Controller for editor project operations.
 *
 * @param context The application context for accessing resources and services
 * @param uiManager Manager handling UI state and interactions
 * @param canvasController Controller for canvas-related operations
 */
internal class EditorProjectController(
    private val context: Context,
    private val uiManager: EditorUiManager,
    private val canvasController: EditorCanvasController,
) {
    // region -- Initialization --

    /** Hands the filter effect types and the element interaction callbacks to the canvas. */
    fun bindViewModel() {
        canvasController.bind(
            effectTypesWithRecentList = filterViewModel::effectTypesWithRecentList,
            onToggleColorPicker = ::onToggleColorPicker,
            onGestureInteractionStart = ::onGestureInteractionStart,
            onTouchInteractionFinished = ::onTouchInteractionFinished,
        )
    }

    /** Applies an undo or redo action coming from the history. */
    fun onUndoRedoEvent(action: HistoryAction) {
        // Queued so the undo or redo runs in order with other queued edits rather than
        // interleaving with them.
        taskQueue.enqueue {
            when (action) {
                is HistoryAction.Undo -> undo(action.operation)
                is HistoryAction.Redo -> redo(action.operation)
            }
        }
    }

    //endregion

    // region -- Project Loading --

    /**
     * Loads the project content, checking off the main thread that each uri can still be read.
     */
    fun loadProject(backgroundImageUri: Uri?, elementUris: List<Uri>) {
        saveScope.launch {
            if (backgroundImageUri != null) {
                val isUriAccessible = withContext(Dispatchers.IO) {
                    isUriAccessible(backgroundImageUri, context)
                }
                if (isUriAccessible) {
                    loadBackgroundImage(backgroundImageUri)
                }
            }
            // Each uri is checked in its own child coroutine, so elements may load in any order.
            // The background, checked first and awaited, is loaded before any element check
            // starts. Unreadable uris are skipped silently.
            elementUris.forEach { uri ->
                launch {
                    val isUriAccessible = withContext(Dispatchers.IO) {
                        isUriAccessible(uri, context)
                    }
                    if (isUriAccessible) {
                        loadElement(uri)
                    }
                }
            }
        }
    }

    fun finalizeProjectSetup(elementView: TransformableElementView) {
        saveScope.launch {
            finalizeElement(elementView)
        }
    }
    // endregion

    // region -- Elements --

    fun addMoreImagesToProject(uris: List<Uri>) {
        taskQueue.enqueue {
            addImageElements(uris)
        }
    }

    /**
     * Adds an element to the project once its view has been laid out.
     *
     * Optionally centers the view's anchor in the elements layout and records
     * the addition in the history.
     *
     * @param element The project element to add
     */
    fun addElementToProject(
        element: ProjectElement,
        elementView: View,
        centerAnchor: Boolean,
        recordHistory: Boolean,
        mergeHistory: Boolean,
    ) {
        // Runs once, after the next layout. The anchor and history entry then see the view's
        // measured state.
        elementView.doOnNextLayout { view ->
            if (centerAnchor) {
                // With a 1080x1920 elements layout, the anchor becomes (540, 960).
                view.setAnchorX(uiManager.elementsLayout.width / 2f)
                view.setAnchorY(uiManager.elementsLayout.height / 2f)
            }
            if (recordHistory) {
                historyManager.recordAddition(EditOperation.AddElement(element.id, element.data), mergeHistory)
            }
        }
    }

    /** Places the element on the canvas after layout and records its layer change, if any. */
    fun addLayerElement(element: EditorElement, elementView: View) {
        // Placement waits for layout. A history entry is written only when the element yields a
        // layer change.
        elementView.doOnNextLayout {
            canvasController.placeElement(element)
            val layerChange = element.toLayerChange()
            if (layerChange != null) {
                historyManager.recordLayerChange(layerChange)
            }
        }
    }

    /**
     * Waits for the first non-empty video size, then fits the canvas (only once)
     * and the element to it within the valid edit area.
     */
    fun fitVideoElement(element: VideoBaseElement, isElementFitted: Boolean) {
        element.videoPlayerController.addListener(object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                if (videoSize.width != 0 && videoSize.height != 0) {
                    // The listener is removed before fitting, so later size changes never refit. A
                    // zero-sized edit area at this point therefore skips the fit with no retry.
                    element.videoPlayerController.removeListener(this)
                    element.doOnLayout {
                        // Both dimensions must be non-zero because Media3 reports a 0x0 size until
                        // the first frame's size is known. Fitting waits for a real size.
                        if ((!isCanvasFittedToVideo || !isElementFitted) &&
                            canvasController.validEditArea.width != 0 &&
                            canvasController.validEditArea.height != 0
                        ) {
                            val size = calculateFitSize(
                                videoSize,
                                canvasController.validEditArea.width,
                                canvasController.validEditArea.height
                            )
                            if (!isCanvasFittedToVideo) {
                                fitCanvasToVideo(element, size.width, size.height)
                                // This flag is a controller field, so the canvas is fitted to the
                                // first video that gets here and never again. Each element is
                                // still fitted per call.
                                isCanvasFittedToVideo = true
                            }
                            if (!isElementFitted) {
                                fitElementToVideo(element, size.width, size.height)
                            }
                        }
                    }
                }
            }
        })
    }

    /** Scales the element to the container's laid-out width relative to [originalWidth]. */
    fun scaleVideoElement(
        container: View,
        originalWidth: Int,
        element: VideoBaseElement,
        transform: EditorHistoryManager.Entry.Transform,
    ) {
        container.doOnNextLayout { view ->
            val scale = view.width.toFloat() / originalWidth
            element.scaleX = scale
            element.scaleY = scale
            // The transform is recorded only after the new scale is applied.
            historyManager.recordTransform(transform)
        }
    }
    // endregion
}
