package editor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.viewinterop.AndroidView
import app.editor.EditorAreaToolBarState
import app.editor.EditorFocus
import app.editor.EditorMode
import app.editor.EditorModeState
import app.editor.EditorState
import app.editor.ImageFrameState
import app.editor.LayerPanelState
import app.editor.MediaFocus
import app.editor.OutputKind
import app.editor.UndoRedoState
import app.editor.brush.BrushActionHandler
import app.editor.brush.BrushContent
import app.editor.brush.BrushHistoryViewModel
import app.editor.brush.BrushState
import app.editor.brush.BrushViewFactory
import app.editor.layerorder.LayerOrderPanel
import app.editor.project.ElementBoundingBoxView
import app.editor.settings.OutputSettingsController
import app.editor.settings.SettingSheet
import editor.frames.FrameStrip
import colorpicker.ColorPickerState
import app.editor.shape.ShapeMaskActionHandler
import com.linecorp.caldanor.editor.activity.ImageFrameActions
import com.linecorp.caldanor.model.LanviLio
import editor.filter.FilterEditorActions
import editor.font2.EditTextActions
import editor.font2.EditTextScreen
import editor.tool.EditorAreaToolBar
import editor.ui.component.EditorSnackbarHost
import editor.ui.component.ScaffoldState
import editor.ui.root.EditorMainToolActionHandler
import editor.ui.root.EditorMainToolBottomBar
import editor.ui.root.ImageFocusBottomBar
import editor.ui.root.ToolRailCallbacks
import editoractions.AnimationActionHandler
import editoractions.DrawActionHandler
import filter.state.FilterController
import elleto.ObdeNexPanel
import sticker.colorselect.ColorPickerListener
import sticker.colorselect.StickerSheetListener
import ui.tutorial.BrushZoomTutorial
import ui.tutorial.FrameToolsTutorial
import ui.tutorial.StaticEditorTutorial
import ui.tutorial.TutorialRecordListener
import ui.tutorial.TutorialStateListener

/**
 * The project editor's screen: the top bar, the edit area (the project's views) with its tool bar
 * and the caller's overlay, the layer panel while it is open, and the main tool bar.
 */
@Composable
internal fun EditorUi(
    lanviLio: LanviLio,
    scaffoldState: ScaffoldState,
    editorState: EditorFocus,
    editorUiBoundingRectState: BoundingRectState,
    isUiEnabled: Boolean,
    isElementActive: Boolean,
    editArea: ElementBoundingBoxView,
    exitHandler: TutorialStateHandler,
    transformActionHandler: ShapeMaskActionHandler,
    animationActionHandler: AnimationActionHandler,
    undoRedoState: UndoRedoState,
    textActionHandler: EditTextActions,
    adjustActionHandler: FilterController,
    isToolbarEnabled: Boolean,
    toolbarActionHandler: FilterEditorActions,
    layerActionHandler: OutputSettingsController,
    stickerSheetListener: StickerSheetListener,
    obdeNexActionHandler: ObdeNexPanel,
    stickerColorChangeActionHandler: ColorPickerListener,
    brushViewFactory: BrushViewFactory,
    brushActionHandler: BrushActionHandler,
    brushState: BrushState,
    brushViewModel: BrushHistoryViewModel,
    onFocusChange: (EditorFocus) -> Unit,
    imageFrameActions: ImageFrameActions?,
    imageFrameState: ImageFrameState?,
    toolRailCallbacks: ToolRailCallbacks?,
    tutorialStateListener: TutorialStateListener,
    tutorialRecordListener: TutorialRecordListener,
    mainToolActionHandler: EditorMainToolActionHandler,
    drawActionHandler: DrawActionHandler,
    layerPanelState: LayerPanelState,
    imagesState: EditorState?,
    editorAreaToolBarState: EditorAreaToolBarState,
    isExpanded: Boolean,
    outputKind: OutputKind,
    editorMode: EditorMode,
    modifier: Modifier = Modifier,
    isDebug: Boolean = false,
    showDebugInfo: Boolean = false,
    overlayContent: @Composable BoxScope.() -> Unit,
) {
    // The tool bar's undo and redo buttons follow the project's history.
    SideEffect { editorAreaToolBarState.undoRedoState = undoRedoState }
    // The tutorial points at the screen and the edit area by their window bounds.
    Box(modifier.background(Color.Black).onGloballyPositioned { editorUiBoundingRectState.setBottomBound(it.boundsInWindow()) }) {
        Column(Modifier.fillMaxSize()) {
            EditorTopBar(
                editorState = editorState,
                editorUiBoundingRectState = editorUiBoundingRectState,
                showSaveButton = isToolbarEnabled && isUiEnabled,
                actionHandler = exitHandler,
                editorMode = if (outputKind is OutputKind.Animated) EditorModeState.Extended else EditorModeState.Normal,
                showDebugOutput = showDebugInfo,
            )
            Box(Modifier.weight(1f).fillMaxWidth().onGloballyPositioned { editorUiBoundingRectState.setWindowRect(it.boundsInWindow()) }) {
                AndroidView(factory = { editArea }, modifier = Modifier.fillMaxSize())
                if (editorState == EditorFocus.ThumbnailFocus) {
                    BrushContent(brushState, brushViewModel, editorUiBoundingRectState, brushViewFactory, brushActionHandler, Modifier.fillMaxSize())
                }
                // At the top: the tutorial's tooltips for its buttons lie below them.
                EditorAreaToolBar(
                    editorAreaToolBarState,
                    editorUiBoundingRectState,
                    imagesState,
                    editorMode,
                    Modifier.align(Alignment.TopCenter),
                )
                overlayContent()
            }
            if (editorAreaToolBarState.isLayerPanelOpen) {
                LayerOrderPanel(layerPanelState)
            }
            // The picker's magnifier over the edit area is not placed, so the panel offers no picker.
            val colorPickerState = remember { ColorPickerState(false) {} }
            if (editorState == EditorFocus.OverlayFocus) {
                // The top bar's output-setting button opens the output settings in the bar's place.
                SettingSheet(layerActionHandler.state, layerActionHandler, layerActionHandler::reset, scaffoldState.snackbarHostState)
            } else if (editorState.isSelectionState()) {
                // The tool's sheet takes half the height, as the bottom sheet's partly expanded state does.
                BottomSheetContent(
                    editorState, lanviLio, transformActionHandler, textActionHandler, obdeNexActionHandler, adjustActionHandler,
                    toolbarActionHandler.effectHistoryHandler, toolbarActionHandler, stickerSheetListener, stickerColorChangeActionHandler,
                    brushState, brushViewModel, brushActionHandler, colorPickerState, editorUiBoundingRectState,
                    { onFocusChange(EditorFocus.RootFocus()) }, scaffoldState.snackbarHostState, isToolbarEnabled,
                    Modifier.fillMaxHeight(0.5f),
                )
            } else {
                if (imagesState != null) {
                    // A photos project shows its frames above the tools.
                    FrameStrip(imagesState, editorState, imageFrameActions)
                }
                // A photo of the strip (or all of them) has the focus: its actions take the tools' place.
                if (toolRailCallbacks != null && editorState is MediaFocus) {
                    ImageFocusBottomBar(editorState, toolRailCallbacks, { onFocusChange(EditorFocus.RootFocus()) })
                } else EditorMainToolBottomBar(
                    enabled = isToolbarEnabled && isUiEnabled && !isElementActive,
                    // A photo's tools are those of the expanded sheet, the one mode that offers Crop.
                    editorMode = if (editorMode == EditorMode.Image(isEnabled = true)) EditorMode.Sheet(expanded = true) else editorMode,
                    editorMainToolActionHandler = mainToolActionHandler,
                    editorState = editorState,
                    // As tall as its tools, so the edit area above keeps the rest of the height.
                    modifier = Modifier.height(IntrinsicSize.Min),
                )
            }
        }
        if (editorState is EditorFocus.Panel) {
            // The first-use tutorial: "Got it" moves on a step, "Skip" or its last step ends it.
            StaticEditorTutorial(
                editorState, editorUiBoundingRectState, editorMode == EditorMode.Image(isEnabled = true),
                { isSkipped -> tutorialRecordListener.onRecordDismissed(editorState, isSkipped) },
                { tutorialRecordListener.onRecordShown(editorState) },
            )
        }
        val rootRect = editorUiBoundingRectState.getBottomBound()
        val editAreaRect = editorUiBoundingRectState.getWindowRect()
        if (editorState == EditorFocus.ThumbnailFocus && brushState.isTutorialVisible && rootRect != null && editAreaRect != null) {
            // The brush's zoom tip, until its "Got it" marks it shown.
            BrushZoomTutorial(editAreaRect, rootRect, CloseTutorialRef(brushState))
        }
        if (editorState is EditorFocus.Tool && rootRect != null && editAreaRect != null) {
            // The animated editor's frame tools' tutorial: "Got it" moves on a step, "Skip" or its finish ends it.
            FrameToolsTutorial(editorState, editAreaRect, rootRect, NextTutorialStepRef(tutorialStateListener)) { tutorialStateListener.onTutorialClosed(editorState, it) }
        }
        if (editorState is EditorFocus.EditTextValue) {
            EditTextScreen(editorState, textActionHandler, onFocusChange)
        }
        EditorSnackbarHost(scaffoldState.snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }
}
