/*
 * Loads a project into the edit area's base view and its elements layout, and keeps the element
 * views, the selection and the layer panel in step. Each user change becomes an EditOperation
 * pushed onto the editor view model's history, and undo or redo comes back through onEditorEvent
 * to be replayed by revert. The children of the elements layout are the one source for the element
 * list: elements, findElement and refreshLayers all read it, so every add, remove or reorder ends
 * with refreshLayers. Touches on the edit area go to an ElementTouchController, whose tap, delete,
 * flip and gesture callbacks land back here. initialize must finish before output is built,
 * because loading gates the toolbar and the output checks.
 */
package app.editor.project

import app.overlay.Playback
import kotlin.time.Duration.Companion.milliseconds
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.doOnLayout
import analytics.AnalyticsTracker
import animated.AnimatedEditorViewModel
import app.adjustment.EditOperation
import app.editor.EditorFocus
import app.editor.EditorMode
import app.editor.HistoryAction
import app.editor.LayerPanelState
import app.editor.UndoRedoState
import app.editor.brush.BrushHistoryViewModel
import app.editor.touch.ElementTouchController
import app.editor3.EditorViewModel
import app.element.image.ImageElement
import app.element.image.OverlayElementView
import app.imagesource.ImageSource
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import java.io.File
import app.element.image.TextElementView
import app.imagesource.Composition
import app.imagesource.ElementLayer
import app.imagesource.ImageElementLayer
import app.imagesource.ImageMediaLayer
import app.imagesource.Layer
import app.imagesource.LayerThumbnail
import app.imagesource.SingleImageLayer
import app.imagesource.TextAlignment
import app.imagesource.TextElementLayer
import app.imagesource.VideoMediaLayer
import app.overlay.EditableItem
import app.prefs.AppPreferences
import app.shape.toShapeMask
import app.solvetec.ShapeKind
import app.sticker.mapper.anchorX
import app.sticker.mapper.anchorY
import app.sticker.mapper.toAdjustments
import brush.model.BrushPath
import caldanor.decosticker.model.EditorStickerViewData
import color.ColorViewModel
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import com.linecorp.caldanor.editor.element.project.ProjectElement
import com.linecorp.caldanor.editor.element.project.SingleImageBaseElement
import com.linecorp.caldanor.editor.element.project.TextStyleElement
import com.linecorp.caldanor.editor.element.project.VideoBaseElement
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.extension.LongWrapper
import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.filter.core.FilterType
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.video.model.TimeRange
import drawtool.BrushView
import editor.filter.FilterState
import editor.filter.FilterViewModel
import editor.font.EditorFontOption
import editor.ui.BoundingRectState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import output.OutputQuality
import output.OutputSettings
import output.OutputSmoothness
import timber.log.Timber
import kotlin.coroutines.resume

/**
 * Carries out the editor's edits on the edit area: it loads the project (a draft, a saved project
 * file or a new one) into the base view and the element layer, adds, changes, reorders and removes
 * elements, records each change in the view model's history and plays undo and redo back, and
 * builds what the encoders and the project file need.
 */
class EditorProjectController(
    private val editArea: ElementBoundingBoxView,
    private val boundingRectState: BoundingRectState,
    private val editorViewModel: EditorViewModel,
    private val animatedEditorViewModel: AnimatedEditorViewModel,
    private val colorViewModel: ColorViewModel,
    private val effectViewModel: BrushHistoryViewModel,
    private val toolbarViewModel: FilterViewModel,
    private val userPreferences: AppPreferences,
    private val trackingUtil: AnalyticsTracker,
    private val stickerType: StickerType,
    private val scope: CoroutineScope,
) {
    /**
     * These three are getters, not stored fields. Each access reads through editArea again, so
     * they follow whatever validEditArea holds at the time of the call.
     */
    private val context: Context get() = editArea.context
    private val projectLayout: DiagonalAlignmentLayout get() = editArea.validEditArea.projectLayout
    private val elementsLayout: FrameLayout get() = projectLayout.elementsLayout

    /**
     * Compose state, so the screen recomposes when it changes. It starts true and is cleared only
     * at the end of initialize. It gates toolbarUiState, hasPendingActions, isReadyToOutput and
     * canOutputAnimated.
     */
    private var loading by mutableStateOf(true)
    /**
     * The JVM setter name is changed because the default setGenerating would clash with the public
     * setGenerating method below. readOutputSettings and storeVideoPlaying avoid the same clash
     * with getOutputSettings and setVideoPlaying.
     */
    @set:JvmName("storeGenerating")
    private var generating by mutableStateOf(false)
    /**
     * The element the screen treats as selected. select and findTappedElement set it, and
     * resetSelection clears it. refreshLayers uses its id to pick the highlighted layer.
     */
    private var selectedElement by mutableStateOf<ProjectElement?>(null)
    /**
     * Set when a gesture starts and cleared when the touch ends. onTouchInteractionFinished
     * records nothing unless it is set, so a touch without a gesture leaves no history step.
     */
    private var dragging by mutableStateOf(false)
    /**
     * The number of element layers at the last refreshLayers. alertState reads it.
     */
    private var elementCount by mutableStateOf(0)
    @get:JvmName("readOutputSettings")
    private var outputSettings by mutableStateOf(OutputSettings())
    @set:JvmName("storeVideoPlaying")
    private var videoPlaying by mutableStateOf(false)
    /**
     * Kept from initialize until release sets it back to null.
     */
    private var brushView: BrushView? = null

    /** The element layers, top first, as the layer panel lists them. */
    private val layerItems = mutableStateListOf<LayerThumbnail>()

    /** The adjustment sheet's state: the adjustments on the base and the sheet's history. */
    val adjustmentController = filter.state.FilterState()

    /** The filter sheet's state: the effect on the base and the sheet's history. */
    val effectController = FilterState(toolbarViewModel.effectTypesWithRecentList)

    /**
     * The panel gets the live layerItems list itself. Its reorder and select callbacks count
     * positions from the top, as layerItems does.
     */
    private val layerPanelState = LayerPanelState(
        layerItemListProvider = { layerItems },
        onItemOrderChanged = ::moveLayer,
        onItemSelected = ::selectLayer,
    )

    /**
     * The callbacks route the touch controller's results back here: a tap runs the hit test, and
     * delete, flip and orientation changes become history records. Gesture start and end bracket
     * one Alter record.
     */
    private val touchController = ElementTouchController(
        editArea = editArea,
        projectLayout = projectLayout,
        projectBaseView = editArea.projectBaseView,
        onSingleTap = ::findTappedElement,
        onDelete = ::deleteElement,
        onFlipHorizontal = ::flipElement,
        onSwitchOrientation = ::switchOrientation,
        onChangeColor = { element ->
            (element as? com.linecorp.caldanor.editor.element.project.EditableElement)?.let {
                // Only an element of the EditableElement type changes the focus. Any other element
                // ignores the colour request.
                editorViewModel.updateState(EditorFocus.TargetFocus(it))
            }
        },
        onTouchInteractionStart = { },
        onTouchInteractionFinished = ::onTouchInteractionFinished,
        onGestureInteractionStart = ::onGestureInteractionStart,
    )

    /**
     * Wiring that must exist before the first touch: the bounding box's target, the touch listener
     * and the bounds forwarding.
     */
    init {
        // A lambda, so the bounding box always asks the touch controller for its current target
        // rather than keeping one.
        editArea.boundingBoxTargetProvider = { touchController.getCurrentTarget() }
        // The listener returns the touch controller's result, which tells the view whether the
        // event was consumed.
        editArea.validEditArea.setOnTouchListener { _, event -> touchController.onTouchEvent(event) }
        // Copies the edit area's local bounds into the Compose-side state as a Compose Rect with
        // the same edges.
        editArea.onEditAreaLocalBoundsChanged = { rect ->
            boundingRectState.setEditorRect(
                androidx.compose.ui.geometry.Rect(rect.left, rect.top, rect.right, rect.bottom)
            )
        }
    }

    // region state read by the screen

    fun isLoading(): Boolean = loading

    fun setGenerating(isGenerating: Boolean) {
        generating = isGenerating
    }

    fun isElementSelected(): Boolean = selectedElement != null

    fun isElementDragging(): Boolean = dragging

    fun undoRedoState(): UndoRedoState = editorViewModel.getHistoryState()

    /** The main tool row is usable once the project has loaded and nothing is being generated. */
    fun toolbarUiState(): Boolean = !loading && !generating

    fun bottomBarState(): LayerPanelState = layerPanelState

    /** True while the project has element layers (the layer order button then shows). */
    fun alertState(): Boolean = elementCount > 0

    /**
     * Each base type maps to a mode. Example: a PlayableImages base gives Video(isEnabled =
     * false), while an Empty base gives Image(isEnabled = false).
     */
    fun canvasState(): EditorMode = when (editArea.projectBaseType) {
        is ProjectBaseType.Image.SingleImage -> EditorMode.Image(isEnabled = true)
        is ProjectBaseType.Empty -> EditorMode.Image(isEnabled = false)
        is ProjectBaseType.Video -> EditorMode.Video(isEnabled = true)
        is ProjectBaseType.Image.PlayableImages -> EditorMode.Video(isEnabled = false)
    }

    fun canvasView(): View = editArea.validEditArea

    /**
     * Null unless the base is a single photo, and also while its bitmap is not yet loaded.
     */
    fun backgroundImage(): Bitmap? = (editArea.projectBaseView as? SingleImageBaseElement)?.currentBitmap

    fun hasAnyElement(): Boolean = elements().isNotEmpty()

    /**
     * Null unless the base is a photos base. editing is true while the editor focus is a
     * MediaFocus.
     */
    fun imagesBaseElementState(): ImagesBaseElementState? {
        val view = editArea.projectBaseView as? ImageProjectView ?: return null
        return ImagesBaseElementState(
            playing = view.state.isPlaying,
            editing = editorViewModel.getEditorState() is app.editor.MediaFocus,
        )
    }

    // endregion

    // region loading

    /**
     * Loads the project once the edit area has its size: the draft kept for a recreated screen,
     * else the saved project file, else a new project on the picked base.
     */
    suspend fun initialize(
        projectFileString: String?,
        editingStickerImage: StickerImage?,
        obdeNexIdWrapper: LongWrapper?,
        savedInstanceState: Bundle?,
        brushView: BrushView,
        scaffoldState: Any?,
    ) {
        // Held so release can drop it.
        this.brushView = brushView
        // Set again here because initialize can be called while loading is already false.
        loading = true
        // Waits until the valid edit area has been laid out before anything is read or placed in
        // it.
        awaitLayout(editArea.validEditArea)
        // Any failure in reading or parsing is logged and turns into null. The load then goes on
        // as a new project on the picked base instead of throwing.
        val composition = runCatching {
            // A recreated screen always takes the temp-file draft. If that draft is missing,
            // composition is null even when projectFileString was given, because the branches do
            // not fall through.
            when {
                savedInstanceState != null ->
                    editorViewModel.getCompositionStringFromTempFile()?.let { editorViewModel.parseCompositionString(it) }
                projectFileString != null -> editorViewModel.loadProject(projectFileString)
                else -> null
            }
        }.onFailure { Timber.e(it, "Failed to load the project") }.getOrNull()

        // The project was read off the main thread; its views are built on it.
        withContext(Dispatchers.Main.immediate) {
            // With a null composition the base loads the media named by the picked
            // projectBaseType.
            loadBase(composition)
            // Only element layers become views. Layers that restoreElement cannot build are
            // skipped. Each view is appended on top, so the first layer in the list ends up
            // lowest, matching the order exportProjectJson writes.
            composition?.layers?.filterIsInstance<ElementLayer>()?.forEach { layer ->
                restoreElement(layer, composition)?.let { addElementView(it, index = null) }
            }
            // addElementView already refreshes after each add. This extra call also covers a
            // project with no element layers.
            refreshLayers()
        }
        // A recreated screen keeps the history it had. A new project, where composition is null,
        // has nothing to reset.
        if (composition != null && savedInstanceState == null) {
            // A saved sticker opened again: its layers are the starting point, not edits.
            editorViewModel.resetHistory()
        }
        loading = false
    }

    /**
     * Returns at once if the view is laid out with a positive size. Otherwise it suspends until
     * doOnLayout fires. The isActive check skips resuming a continuation that was cancelled in the
     * meantime.
     */
    private suspend fun awaitLayout(view: View) {
        if (view.isLaidOut && view.width > 0 && view.height > 0) return
        suspendCancellableCoroutine { continuation ->
            view.doOnLayout { if (continuation.isActive) continuation.resume(Unit) }
        }
    }

    /**
     * The saved media layer takes precedence over the picked base. After the base is loaded, the
     * last Effect among its applied filters becomes the filter sheet's applied effect, so the
     * sheet opens on what the project shows.
     */
    private suspend fun loadBase(composition: Composition?) {
        val mediaLayer = composition?.findMediaLayer()
        when (val base = editArea.projectBaseView) {
            is SingleImageBaseElement -> {
                // An empty saved path counts as absent and falls back to the picked image URI. If
                // neither exists, no image is loaded.
                val uri = (mediaLayer as? SingleImageLayer)?.imageSourcePath?.takeIf { it.isNotEmpty() }?.let(Uri::parse)
                    ?: (editArea.projectBaseType as? ProjectBaseType.Image.SingleImage)?.imageUri
                if (uri != null) base.setImageAndLoad(uri)
                // Applied after the image load returns, so the saved layer's state is laid over
                // the freshly loaded photo.
                if (mediaLayer is SingleImageLayer) base.applyLayer(mediaLayer)
            }

            is VideoBaseElement -> {
                // The video URI and time range always come from the picked base type, not from the
                // composition. The saved media layer is applied afterwards.
                val type = editArea.projectBaseType as? ProjectBaseType.Video
                if (type != null) {
                    base.videoPlayerController.setVideoUri(type.videoUri)
                    type.timeRange?.let { base.timeRange = it }
                }
                if (mediaLayer is VideoMediaLayer) base.applyLayer(mediaLayer)
            }

            is ImageProjectView -> {
                val type = editArea.projectBaseType as? ProjectBaseType.Image.PlayableImages
                // A saved photos layer replaces insertion entirely. Only without one are the
                // picked photo URIs inserted.
                if (mediaLayer is ImageMediaLayer) {
                    base.applyLayer(mediaLayer)
                } else if (type != null) {
                    base.insertImages(type.imageUris, null)
                }
            }

            else -> {}
        }
        (editArea.projectBaseView)?.currentAppliedFilters
            ?.filterIsInstance<Filter.Effect>()?.lastOrNull()
            ?.let { effectController.appliedEffect = it }
    }

    /**
     * Only image and text element layers are rebuilt. The new view is created from the layer's own
     * data.
     */
    private fun restoreElement(layer: ElementLayer, composition: Composition?): ProjectElement? {
        val result = when (layer) {
            is ImageElementLayer -> ImageElement.createElement(context, layer)
            is TextElementLayer -> TextElementView.create(context, layer)
            else -> {
                // The layer's class name is logged. Returning null makes callers skip this layer.
                Timber.i("Layer ${layer::class.java.simpleName} is not restored here")
                return null
            }
        }
        return result.projectElement
    }

    // endregion

    // region elements

    private fun elements(): List<ProjectElement> =
        (0 until elementsLayout.childCount).mapNotNull { elementsLayout.getChildAt(it) as? ProjectElement }

    /**
     * A linear search over the current children that returns the first match by id, or null.
     */
    private fun findElement(id: String): ProjectElement? = elements().firstOrNull { it.id == id }

    /**
     * An index from 0 to childCount inserts there, where childCount means the top. Any other index
     * appends on top. Example: with 3 children, index 3 inserts on top, and index 5 or -1 appends
     * on top as well.
     */
    private fun addElementView(element: ProjectElement, index: Int?) {
        if (index != null && index in 0..elementsLayout.childCount) {
            elementsLayout.addView(element, index)
        } else {
            elementsLayout.addView(element)
        }
        refreshLayers()
    }

    /** Adds a new element in the middle of the edit area and records it once it is laid out. */
    private fun addNewElement(element: ProjectElement) {
        // Placement waits for the element's layout because the layout's size is needed to centre
        // it. The Add record is pushed only then, together with the first snapshot.
        addElementView(element, index = null)
        element.doOnLayout {
            // The anchor is the elements layout's centre. Example: a 1080×900 layout gives an
            // anchor of (540, 450).
            element.anchorX = elementsLayout.width / 2f
            element.anchorY = elementsLayout.height / 2f
            // The snapshot taken here is the "before" that the first later Alter compares against.
            element.recordScene()
            editorViewModel.pushRecord(EditOperation.Add(element.id, element.currentLayer))
            refreshLayers()
        }
        // Selection happens right away. select itself delays the bounding box until the element is
        // laid out.
        select(element)
    }

    /**
     * The selection is cleared first, so the touch controller and the panel do not keep pointing
     * at a detached view.
     */
    private fun removeElementView(element: ProjectElement) {
        if (selectedElement == element) resetSelection()
        elementsLayout.removeView(element)
        refreshLayers()
    }

    /**
     * Children run bottom first and are reversed so the panel lists the top first. Example:
     * children A, B, C with C on top give the list C, B, A. The highlighted item is looked up
     * again by the selected id and is null if there is no match.
     */
    private fun refreshLayers() {
        val items = elements().asReversed().map { LayerThumbnail(it.id, it) }
        layerItems.clear()
        layerItems.addAll(items)
        elementCount = items.size
        layerPanelState.selectedItem = layerItems.firstOrNull { it.layerId == selectedElement?.id }
    }

    /**
     * The element is stored as selected in any case. The bounding box is shown only if the touch
     * controller accepts the element.
     */
    private fun select(element: ProjectElement) {
        selectedElement = element
        if (touchController.selectElement(element)) {
            element.doOnLayout { editArea.showElementBoundingBox(element) }
        }
        layerPanelState.selectedItem = layerItems.firstOrNull { it.layerId == element.id }
    }

    /**
     * A Recent sticker is unwrapped to the sticker it holds. Deco uses its sticker's imageUrl and
     * User uses its image's imageUrl. A Recent nested inside a Recent yields null data.
     */
    fun addSticker(sticker: EditorStickerViewData) {
        val data: Any? = when (val target = (sticker as? EditorStickerViewData.Recent)?.sticker ?: sticker) {
            is EditorStickerViewData.Deco -> target.sticker.imageUrl
            is EditorStickerViewData.User -> target.image.imageUrl
            is EditorStickerViewData.Recent -> null
        }
        val element = ImageElement(context).apply { updateData(data) }
        addNewElement(element)
    }

    /**
     * The element is returned so the caller can keep editing the new text.
     */
    fun addText(text: String): TextStyleElement {
        val element = TextElementView(context, text)
        addNewElement(element)
        return element
    }

    /** The finished brush drawing becomes an image element where it was drawn. */
    fun drawBrush(bitmap: Bitmap, rightOffset: PointF, brushPaths: List<BrushPath>) {
        // Unlike addNewElement, the drawing is not selected. Its centre is placed at the drawn
        // box's offset plus half the bitmap size. Example: an offset of (100, 200) and a 300×100
        // bitmap give an anchor of (250, 250).
        val element = ImageElement(context).apply { updateData(bitmap) }
        addElementView(element, index = null)
        element.doOnLayout {
            element.anchorX = rightOffset.x + bitmap.width / 2f
            element.anchorY = rightOffset.y + bitmap.height / 2f
            element.recordScene()
            editorViewModel.pushRecord(EditOperation.Add(element.id, element.currentLayer))
            refreshLayers()
        }
        // Once the drawing is an element, the brush's own history and focus are closed.
        effectViewModel.clearHistory()
        editorViewModel.updateState(EditorFocus.RootFocus())
    }

    /**
     * Only a photos base takes new photos. Other bases ignore the call.
     */
    fun addPhotos(uris: List<Uri>) {
        (editArea.projectBaseView as? ImageProjectView)?.insertImages(uris, null)
    }

    suspend fun replaceSinglePhoto(uri: Uri) {
        replaceBaseImage(uri)
    }

    /** Puts [uri] (a cropped or newly picked photo) in place of the base photo. */
    suspend fun replaceBaseImage(uri: Uri) {
        when (val base = editArea.projectBaseView) {
            is SingleImageBaseElement -> {
                // The snapshot is taken before the load so the Alter holds the old image path.
                // Undoing through applyLayer then reloads the earlier photo.
                base.recordScene()
                val before = base.currentLayer
                base.setImageAndLoad(uri)
                editorViewModel.pushRecord(EditOperation.Alter(BASE_ID, before, base.currentLayer))
            }

            is ImageProjectView -> {
                // Only the selected photo list is edited, at the position of the photo now shown.
                // If the shown photo is not in that list, nothing changes. This replacement pushes
                // no history record.
                val uris = base.state.selectedImageUris.toMutableList()
                val index = uris.indexOf(base.state.currentImageUri)
                if (index !in uris.indices) return
                uris[index] = uri
                base.imagePlayer.setImageUris(uris)
                // A focus on the photo replaced (the focus bar's swap) would name a photo no longer among the frames.
                if (editorViewModel.getEditorState() is EditorFocus.ImageFocus) editorViewModel.updateState(EditorFocus.RootFocus())
            }

            else -> {}
        }
    }

    /** Deletes the photo [uri] (the focused frame, the image focus bar's delete) from the project's frames. */
    fun updateImageFrame(uri: Uri, frameIndex: Int) {
        // A base other than a photos base ignores the call. The photo is removed by its URI.
        val base = editArea.projectBaseView as? ImageProjectView ?: return
        base.removeImages(listOf(uri))
        // The focus was on the photo deleted, no longer among the frames.
        editorViewModel.updateState(EditorFocus.RootFocus())
    }

    /**
     * The hit test walks elements from the top and skips unselectable ones. It moves the tap into
     * the element's local space by subtracting left and top, then applying the inverse of the
     * view's matrix. Example: an untransformed 200×100 element at left 100, top 50 maps a tap at
     * (150, 80) to (50, 30), which is inside.
     */
    private fun findTappedElement(event: MotionEvent, current: EditableItem?): ProjectElement? {
        val point = floatArrayOf(event.x, event.y)
        val hit = elements().asReversed().firstOrNull { element ->
            if (!element.selectable) return@firstOrNull false
            val inverse = Matrix()
            element.matrix.invert(inverse)
            val local = floatArrayOf(point[0] - element.left, point[1] - element.top)
            inverse.mapPoints(local)
            local[0] in 0f..element.width.toFloat() && local[1] in 0f..element.height.toFloat()
        }
        // A miss clears the selection. A hit updates the selection and the panel, and the hit is
        // returned to the touch controller.
        if (hit == null) {
            resetSelection()
        } else {
            selectedElement = hit
            layerPanelState.selectedItem = layerItems.firstOrNull { it.layerId == hit.id }
        }
        return hit
    }

    /**
     * Snapshots the touched element, or the base when it is a TransformableElementView, as the
     * "before" of the gesture's Alter.
     */
    private fun onGestureInteractionStart(item: EditableItem?) {
        dragging = true
        (item as? ProjectElement)?.recordScene()
        (item as? com.linecorp.caldanor.editor.element.project.TransformableElementView)?.recordScene()
    }

    /**
     * The dragging guard stops a touch without a gesture start from recording. An element records
     * under its own id, and the base records under BASE_ID.
     */
    private fun onTouchInteractionFinished(item: EditableItem?) {
        if (!dragging) return
        dragging = false
        when (item) {
            is ProjectElement -> recordAlter(item.id, item.recordedLayerSnapshot, item.currentLayer)
            is com.linecorp.caldanor.editor.element.project.TransformableElementView ->
                recordAlter(BASE_ID, item.recordedLayerSnapshot, item.currentLayer)
            else -> {}
        }
    }

    /**
     * Nothing is pushed if there is no snapshot or the layer is equal to it. An element is
     * snapshotted again after the push so its next change starts from here. The base is not
     * snapshotted again here.
     */
    private fun recordAlter(id: String, before: Layer?, after: Layer) {
        if (before == null || before == after) return
        editorViewModel.pushRecord(EditOperation.Alter(id, before, after))
        if (id != BASE_ID) findElement(id)?.recordScene()
    }

    /**
     * The index and the layer are read before removal, so undo can rebuild the element at the same
     * place in the stack.
     */
    private fun deleteElement(element: ProjectElement) {
        val index = elementsLayout.indexOfChild(element)
        val layer = element.currentLayer
        removeElementView(element)
        editorViewModel.pushRecord(EditOperation.Delete(element.id, layer, index))
    }

    /**
     * Snapshotting right before the change makes the Alter cover just the flip. switchOrientation
     * below follows the same pattern.
     */
    private fun flipElement(element: ProjectElement) {
        element.recordScene()
        val before = element.recordedLayerSnapshot
        element.flip()
        recordAlter(element.id, before, element.currentLayer)
    }

    private fun switchOrientation(element: TextElementView) {
        element.recordScene()
        val before = element.recordedLayerSnapshot
        element.toggleOrientation()
        recordAlter(element.id, before, element.currentLayer)
    }

    /** The layer panel moved the layer at [from] to [to] (both counted from the top). */
    private fun moveLayer(from: Int, to: Int) {
        // Converts the panel's top-first position into a child index. Example: with 4 children, a
        // from value of 0 (the top) picks child 3.
        val count = elementsLayout.childCount
        val element = elements().getOrNull(count - 1 - from) ?: return
        val offset = from - to
        moveElementBy(element, offset)
        // The offset is stored so undo can move by its negation. Example: dragging from 0 to 2 in
        // the panel gives an offset of -2, which means two places down.
        editorViewModel.pushRecord(EditOperation.LayerOrderManipulation(element.id, offset))
    }

    /** Moves [element] [offset] places up in the drawing order (negative: down). */
    private fun moveElementBy(element: ProjectElement, offset: Int) {
        // The target is clamped to the children. Example: index 1 with offset 5 among 4 children
        // goes to 3. An unchanged index skips the refresh.
        val index = elementsLayout.indexOfChild(element)
        val target = (index + offset).coerceIn(0, elementsLayout.childCount - 1)
        if (index == target) return
        elementsLayout.removeView(element)
        elementsLayout.addView(element, target)
        refreshLayers()
    }

    /**
     * An unknown id leaves the selection as it is.
     */
    private fun selectLayer(id: String) {
        findElement(id)?.let(::select)
    }

    /**
     * Commits whatever changed on the selected element since its last snapshot as one Alter, for
     * example a change made from a sheet.
     */
    fun recordSelectedElement() {
        val element = selectedElement ?: return
        recordAlter(element.id, element.recordedLayerSnapshot, element.currentLayer)
    }

    /**
     * Only takes a snapshot and pushes nothing. This sets the "before" for a later recordAlter or
     * editTextWithDefaults call.
     */
    fun recordTextElement(targetId: String) {
        val element = findElement(targetId) ?: return
        element.recordScene()
    }

    fun deselectElement(targetId: String) {
        if (selectedElement?.id == targetId) resetSelection()
    }

    /**
     * Releases the touch controller's target and clears both the stored selection and the panel
     * highlight.
     */
    fun resetSelection() {
        touchController.releaseElement()
        selectedElement = null
        layerPanelState.selectedItem = null
    }

    fun hideBoundingBox() {
        editArea.hideBoundingBox()
    }

    /**
     * Applies only when the selected element is a ColorizableElement. A null colour is passed
     * through as is.
     */
    fun setColorizeColor(color: Color?) {
        (selectedElement as? com.linecorp.caldanor.editor.element.project.ColorizableElement)?.colorizeColor = color
    }

    /**
     * Changes the text element [targetId]; a null value leaves that property as it is. With
     * [endAction] the change is recorded as one history step.
     */
    fun editTextWithDefaults(
        targetId: String,
        text: String? = null,
        textStyle: Long? = null,
        backgroundColorStyle: Long? = null,
        borderColorStyle: Long? = null,
        borderWidth: Float? = null,
        font: EditorFontOption? = null,
        alignment: TextAlignment? = null,
        endAction: Boolean = true,
    ): TextStyleElement? {
        // The "before" is the existing snapshot if there is one, so several calls with endAction
        // false followed by one with true become a single step. Colours arrive as Compose colour
        // Longs and are converted to ARGB ints.
        val element = findElement(targetId) as? TextElementView ?: return null
        val before = element.recordedLayerSnapshot ?: element.currentLayer
        runCatching {
            element.updateProperties(
                text,
                textStyle?.let { Color(it).toArgb() },
                backgroundColorStyle?.let { Color(it).toArgb() },
                borderColorStyle?.let { Color(it).toArgb() },
                borderWidth,
                font,
                alignment,
            )
        }.onFailure { Timber.w(it, "Text not changed") }
        // A failed update is only logged. The record still compares whatever state the element is
        // left in.
        if (endAction) recordAlter(targetId, before, element.currentLayer)
        return element
    }

    // endregion

    // region filters and adjustments

    val currentEffects: List<Filter.Effect>
        get() = listOfNotNull(effectController.appliedEffect)
            .ifEmpty {
                // If no effect is applied, this falls back to the first listed effect type at
                // strength 0. If that list is empty too, the result is an empty list.
                toolbarViewModel.effectTypesWithRecentList.firstOrNull()
                    ?.let { listOf(Filter.Effect(it, 0f)) }
                    .orEmpty()
            }

    /**
     * Read from the base's applied filters. The result is empty if there is no base.
     */
    val currentAdjustments: List<Filter.Adjustment>
        get() = editArea.projectBaseView?.currentAppliedFilters?.filterIsInstance<Filter.Adjustment>().orEmpty()

    /** Shows [effect] on the base (null: no effect) and makes it the sheet's selection. */
    fun applyEffect(effect: Filter.Effect?) {
        // Every other effect type on the base is set to strength 0 first, so at most the new
        // effect shows. A null effect sets all of them to 0.
        val base = editArea.projectBaseView ?: return
        base.currentAppliedFilters.filterIsInstance<Filter.Effect>()
            .filter { it.effectType != effect?.effectType }
            .forEach { base.onFilterSelected(Filter.Effect(it.effectType, 0f)) }
        effect?.let(base::onFilterSelected)
        effectController.applyEffect(effect)
    }

    /** Commits the filter sheet's session as one history step (null: nothing changed). */
    fun applyFilterHistory(history: EditOperation.FilterHistory?) {
        // A null history means the session changed nothing: the previously applied effect is shown
        // again and no record is pushed. Otherwise the sheet's selection becomes the applied
        // effect.
        effectController.effectCategories.clear()
        effectController.subEffectCategories.clear()
        if (history == null) {
            applyEffect(effectController.appliedEffect)
            return
        }
        effectController.appliedEffect = effectController.findSelectedEffect()
        editorViewModel.pushRecord(history)
        editorViewModel.updateState(EditorFocus.RootFocus())
    }

    /**
     * Clears every effect off the base and the sheet's selection.
     */
    fun showEffects() {
        applyEffect(null)
    }

    /**
     * The sheet state is updated first, then the base.
     */
    fun applyAdjustment(adjustment: Filter.Adjustment) {
        adjustmentController.applyAdjustment(adjustment)
        editArea.projectBaseView?.onFilterSelected(adjustment)
    }

    /**
     * Types applied before but missing from the new list are set to 0 on the base. Example: with
     * brightness and contrast applied and a new list holding only contrast, brightness goes to 0
     * and contrast is applied again.
     */
    fun applyAdjustments(adjustments: List<Filter.Adjustment>, selectedType: FilterType.AdjustmentType?) {
        val base = editArea.projectBaseView
        (adjustmentController.appliedAdjustments.map { it.adjustmentType } - adjustments.map { it.adjustmentType }.toSet())
            .forEach { type -> base?.onFilterSelected(Filter.Adjustment(type, 0f)) }
        adjustmentController.clear()
        adjustments.forEach(::applyAdjustment)
        adjustmentController.selectedType = selectedType
    }

    /**
     * The sheet's own undo and redo stacks are cleared in every case. A record is pushed only if
     * the session changed something.
     */
    fun applyAdjustmentHistory(history: EditOperation.AdjustmentHistory?) {
        adjustmentController.undoHistory.clear()
        adjustmentController.redoHistory.clear()
        if (history != null) editorViewModel.pushRecord(history)
        editorViewModel.updateState(EditorFocus.RootFocus())
    }

    /**
     * Sets every applied adjustment type to 0 on the base and empties the sheet state.
     */
    fun showAdjustments() {
        applyAdjustments(emptyList(), null)
    }

    /** Masks the photo with [shape]: the overlay element, added with the first mask, shows the shape with no frame. */
    fun applyShapeMask(shape: ShapeKind) {
        // The first overlay element is reused. The first mask appends a new one on top. The frame
        // source is null, so only the shape is drawn.
        val element = getVideoElement() ?: OverlayElementView(context).also { addElementView(it, index = null) }
        element.setImageSources(null, ImageSource.ShapeSource(shape.toShapeMask()))
        refreshLayers()
    }

    /** Puts the deco frame [item] over the photo: the overlay element, added with the first frame, shows its frame and mask. */
    fun applyObdeNex(item: ObdeNexToolBarItem) {
        // Reuses or creates the same overlay element as applyShapeMask, so a frame replaces a
        // shape mask and the reverse.
        val element = getVideoElement() ?: OverlayElementView(context).also { addElementView(it, index = null) }
        fun source(image: Any) =
            if (image is Int) ImageSource.LocalObdeNexResource(image) else ImageSource.ElleTo(item.obdeNexId, (image as File).path)
        // An Int image is a local resource. Otherwise the image is read as a File path under the
        // item's obdeNexId.
        element.setImageSources(source(item.frame), source(item.mask))
        refreshLayers()
    }

    /** Takes the deco frame off the photo. */
    fun removeObdeNex() {
        // Removing the overlay pushes no history record.
        getVideoElement()?.let(::removeElementView)
    }

    /**
     * The first overlay among the children, counting from the bottom.
     */
    fun getVideoElement(): OverlayElementView? = elements().filterIsInstance<OverlayElementView>().firstOrNull()

    fun hasPendingActions(): Boolean = loading || generating

    // endregion

    // region undo and redo

    /** Plays an undo or redo of the view model's history back on the edit area. */
    fun onEditorEvent(action: HistoryAction) {
        // revert can add, remove or reorder children, so the panel is refreshed afterwards. The
        // view model is then told to start processing.
        when (action) {
            is HistoryAction.Undo -> revert(action.record, undo = true)
            is HistoryAction.Redo -> revert(action.record, undo = false)
        }
        refreshLayers()
        editorViewModel.startProcessing()
    }

    private fun revert(record: EditOperation, undo: Boolean) {
        // Undo plays the record's first state and redo its second. Add and Delete mirror each
        // other: an element is removed by id, or rebuilt from the recorded layer. A missing
        // element makes the step do nothing.
        when (record) {
            is EditOperation.Alter -> applyLayer(record.elementId, if (undo) record.originalLayer else record.alteredLayer)
            is EditOperation.Add ->
                if (undo) {
                    findElement(record.elementId)?.let(::removeElementView)
                } else {
                    (record.layer as? ElementLayer)?.let { restoreElement(it, null) }?.let { addElementView(it, null) }
                }

            is EditOperation.Delete ->
                if (undo) {
                    (record.layer as? ElementLayer)?.let { restoreElement(it, null) }?.let { addElementView(it, record.layerIndex) }
                } else {
                    // Redoing a delete only needs the id. The layer is kept for undo.
                    findElement(record.elementId)?.let(::removeElementView)
                }

            is EditOperation.LayerOrderManipulation ->
                findElement(record.elementId)?.let { moveElementBy(it, if (undo) -record.indexOffset else record.indexOffset) }

            is EditOperation.FilterHistory -> {
                // A null before or after state means no effect, which applyEffect clears from the
                // base.
                val item = if (undo) record.before else record.after
                val effect = item?.let(app.editor.flow.FilterEffectMapper::toEffect)
                applyEffect(effect)
                effectController.appliedEffect = effect
            }

            is EditOperation.AdjustmentHistory -> {
                // Both states are replayed through applyAdjustments, so types missing from the
                // target state are reset to 0.
                val state = if (undo) record.before else record.after
                applyAdjustments(
                    state.adjustments.toAdjustments(),
                    null,
                )
            }

            is EditOperation.AutoFitFrameHistory -> {
                // Overlay first, then media, in the same order for undo and for redo.
                revert(record.overlayHistoryRecord, undo)
                revert(record.mediaLayerAlterRecord, undo)
            }

            else -> Timber.i("No playback for $record")
        }
    }

    /**
     * For the base, a single-photo layer whose path differs from the shown URI reloads the image
     * in scope and applies the layer after the load. This call then returns before that layer is
     * applied.
     */
    private fun applyLayer(id: String, layer: Layer) {
        if (id == BASE_ID) {
            val base = editArea.projectBaseView ?: return
            if (base is SingleImageBaseElement && layer is SingleImageLayer && layer.imageSourcePath != base.imageUri.toString()) {
                scope.launch { base.setImageAndLoad(Uri.parse(layer.imageSourcePath)); base.applyLayer(layer) }
            } else {
                base.applyLayer(layer)
            }
            return
        }
        // An element is rebuilt from the layer. A text element also gets the layer's text, with
        // every other property left unchanged, and a failure there is ignored.
        val element = findElement(id) ?: return
        element.createEditorElement(layer)
        if (element is TextElementView && layer is TextElementLayer) {
            runCatching {
                element.updateProperties(layer.text, null, null, null, null, null, null)
            }
        }
        // The snapshot is taken again so the next gesture compares against the replayed state. A
        // selected element gets its bounding box redrawn after layout.
        element.recordScene()
        if (selectedElement == element) element.doOnLayout { editArea.showElementBoundingBox(element) }
    }

    // endregion

    // region playback

    fun pausePlayback() {
        // videoPlaying is cleared for any base, even one that cannot play.
        when (val base = editArea.projectBaseView) {
            is VideoBaseElement -> base.pause()
            is ImageProjectView -> base.pause()
            else -> {}
        }
        videoPlaying = false
    }

    /**
     * Only a base that implements Playback seeks.
     */
    fun seekTo(timeMs: Long) {
        (editArea.projectBaseView as? Playback)?.seekTo(timeMs)
    }

    /** Sets how long a photos base plays, all its photos together. */
    fun setVideoDuration(durationMs: Long) {
        (editArea.projectBaseView as? ImageProjectView)?.imagePlayer?.setDuration(durationMs.milliseconds)
    }

    /**
     * videoPlaying becomes true only for a video or photos base.
     */
    fun resumePlayback() {
        when (val base = editArea.projectBaseView) {
            is VideoBaseElement -> base.resume()
            is ImageProjectView -> base.resume()
            else -> {}
        }
        videoPlaying = editArea.projectBaseView is VideoBaseElement || editArea.projectBaseView is ImageProjectView
    }

    fun setVideoPlaying(playing: Boolean) {
        if (playing) resumePlayback() else pausePlayback()
    }

    /**
     * False for a base that is not a video, or while the duration is 0. Otherwise it is true once
     * the position has reached the duration.
     */
    fun isPlaybackAtEnd(): Boolean {
        val base = editArea.projectBaseView as? VideoBaseElement ?: return false
        val controller = base.videoPlayerController
        return controller.duration > 0 && controller.currentPosition >= controller.duration
    }

    /**
     * The photos base reports its own start and stop here.
     */
    fun onImagesBasePlayingChanged(isPlaying: Boolean) {
        videoPlaying = isPlaying
    }

    fun handleAnimatedEffect(effect: AnimatedEditorViewModel.Effect) {
        when (effect) {
            // A video restarts its player, and a photos base starts its playback.
            AnimatedEditorViewModel.Effect.Restart -> {
                (editArea.projectBaseView as? VideoBaseElement)?.videoPlayerController?.restart()
                (editArea.projectBaseView as? ImageProjectView)?.startPlayback()
            }

            AnimatedEditorViewModel.Effect.Pause -> pausePlayback()
        }
    }

    /**
     * The range is set before the restart so playback begins inside the new range.
     */
    fun applyTimeRange(range: TimeRange) {
        val base = editArea.projectBaseView as? VideoBaseElement ?: return
        base.timeRange = range
        base.videoPlayerController.restart()
    }

    /**
     * Seeks to the next photo's start time. Nothing happens on the last photo or when the shown
     * photo is not found (index -1). Example: with 4 photos shown at index 1, it seeks to frame
     * 2's time.
     */
    fun showNextImage() {
        val base = editArea.projectBaseView as? ImageProjectView ?: return
        val uris = base.state.allImageUris
        val index = uris.indexOf(base.state.currentImageUri)
        if (index in 0 until uris.lastIndex) base.seekTo(base.imagePlayer.getTimeForFrame(index + 1).inWholeMilliseconds)
    }

    /**
     * Nothing happens at index 0 or when the shown photo is not found.
     */
    fun showPreviousImage() {
        val base = editArea.projectBaseView as? ImageProjectView ?: return
        val uris = base.state.allImageUris
        val index = uris.indexOf(base.state.currentImageUri)
        if (index > 0) base.seekTo(base.imagePlayer.getTimeForFrame(index - 1).inWholeMilliseconds)
    }

    /**
     * The box is hidden at once and shown again after the next layout, once the element's position
     * has settled.
     */
    fun onOrientationChanged() {
        editArea.hideBoundingBox()
        selectedElement?.let { element -> element.doOnLayout { editArea.showElementBoundingBox(element) } }
    }

    fun getOutputSettings(): OutputSettings = outputSettings

    /**
     * A null argument keeps that setting. copy makes a new object, so the state assignment is seen
     * as a change.
     */
    fun updateOutputSettings(
        quality: OutputQuality? = null,
        outputSmoothness: OutputSmoothness? = null,
        loop: Boolean? = null,
    ) {
        outputSettings = outputSettings.copy(
            quality = quality ?: outputSettings.quality,
            smoothness = outputSmoothness ?: outputSettings.smoothness,
            loop = loop ?: outputSettings.loop,
        )
    }

    // endregion

    // region output

    /** The project as its project file keeps it: the edit area's size, the base, then the elements. */
    fun exportProjectJson(): String {
        // The base layer is written first, then the elements bottom first. initialize appends them
        // in the same order, so the stacking comes back as it was.
        val area = editArea.validEditArea
        val composition = Composition(area.width, area.height)
        editArea.projectBaseView?.let { composition.addLayer(it.currentLayer) }
        elements().forEach { composition.addLayer(it.currentLayer) }
        return projectJson.encodeToString(Composition.serializer(), composition)
    }

    /**
     * A single-photo base needs its bitmap loaded. Every image element with data must be loaded
     * too, while elements with null data count as ready.
     */
    suspend fun isReadyToOutput(): Boolean {
        if (loading) return false
        return when (val base = editArea.projectBaseView) {
            is SingleImageBaseElement -> base.currentBitmap != null
            else -> true
        } && elements().filterIsInstance<ImageElement>().all { it.data == null || it.isImageLoaded() }
    }

    /**
     * True only after loading, and only with a video or photos base.
     */
    fun canOutputAnimated(context: Context): Boolean =
        !loading && (editArea.projectBaseView is VideoBaseElement || editArea.projectBaseView is ImageProjectView)

    /**
     * What the encoder composes: for a still sticker the base photo with its transform and filters
     * and each element's picture with its transform, at the edit area's size; for an animated one the
     * photos (each with its own transform) or the video range, with the output settings.
     */
    fun buildStickerProject(projectBaseType: ProjectBaseType): CompositionInput? {
        // A zero-sized area yields null. An element whose source throws is left out of the output
        // without an error.
        val area = editArea.validEditArea
        if (area.width == 0 || area.height == 0) return null
        val compositionSize = Size(area.width, area.height)
        val sources = elements().mapNotNull { runCatching { it.elementSource }.getOrNull() }
        // A video without a URI yields null. No base at all gives an image input with no photo,
        // holding only the elements. Any other base type yields null.
        return when (val base = editArea.projectBaseView) {
            is SingleImageBaseElement -> ImageCompositionInput(
                imageUri = base.imageUri,
                creationSource = (projectBaseType as? ProjectBaseType.Image.SingleImage)?.creationSource,
                mediaTransformMatrix = base.computeTransform(compositionSize),
                elementEncodeImageSources = sources,
                compositionSize = compositionSize,
                appliedFilters = base.currentAppliedFilters,
                maxWindowSize = Point(area.width, area.height),
            )

            is ImageProjectView -> CompositionRenderParams(
                imageUris = base.state.selectedImageUris,
                playbackTimeSec = base.imagePlayer.duration.inWholeSeconds,
                mediaTransformMatrix = base.getMediaBaseTransformMatrix(compositionSize),
                frameTransformMatrix = base.frameMatrixMap,
                elementEncodeImageSources = sources,
                compositionSize = compositionSize,
                outputSettings = outputSettings,
                appliedFilters = base.currentAppliedFilters,
            )

            is VideoBaseElement -> VideoCompositionInput(
                videoUri = base.videoUri ?: return null,
                timeRange = base.timeRange,
                appliedFilters = base.currentAppliedFilters,
                elementEncodeImageSources = sources,
                compositionSize = compositionSize,
                videoTransformMatrix = base.getMediaBaseTransformMatrix(compositionSize),
                outputSettings = outputSettings,
            )

            null -> ImageCompositionInput(
                imageUri = null,
                creationSource = null,
                elementEncodeImageSources = sources,
                compositionSize = compositionSize,
                maxWindowSize = Point(area.width, area.height),
            )

            else -> null
        }
    }

    /**
     * Frees the video player and stops the photos loop. The brush view reference is dropped last.
     */
    fun release() {
        (editArea.projectBaseView as? VideoBaseElement)?.videoPlayerController?.release()
        // A photos base stops its frame loop (its job and the frame updates on the main looper).
        (editArea.projectBaseView as? ImageProjectView)?.imagePlayer?.stopPlayback()
        brushView = null
    }

    // endregion

    private companion object {
        /** The history id of the base media (its edits are Alter records under this id). */
        const val BASE_ID = "Media"

        /**
         * encodeDefaults writes fields that hold default values too, so the project file lists
         * every property.
         */
        val projectJson = Json { encodeDefaults = true }
    }
}

/** The playing and editing state of a photos base (an animated sticker made of photos). */
class ImagesBaseElementState(private val playing: Boolean, private val editing: Boolean) {
    fun isPlaying(): Boolean = playing

    fun isEditing(): Boolean = editing

    /**
     * Value equality on both flags, so two states built from the same base state compare equal
     * even though imagesBaseElementState builds a new one on each call.
     */
    override fun equals(other: Any?): Boolean =
        other is ImagesBaseElementState && other.playing == playing && other.editing == editing

    /**
     * Consistent with equals, because it combines the same two flags.
     */
    override fun hashCode(): Int = playing.hashCode() * 31 + editing.hashCode()
}
