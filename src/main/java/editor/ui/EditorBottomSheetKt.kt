/*
 * Renders the editor's bottom sheet for the current EditorFocus. When the focus is an
 * EditorFocusable, it wraps one per-focus sheet in EditorBottomSheetLayout; otherwise it draws
 * only an empty full-width Box. The when over the focus picks the sheet and passes it the matching
 * handler, state and lanviLio.stickerType. Closing the layout first runs the caller's onCloseClick
 * and then dispatch, which forwards the close to the handler of the sheet being shown.
 * isSelectionState carries a contract so that a true result smart-casts the receiver, and
 * bottomSheetNotFullyExpandable classifies focuses by type.
 */
package editor.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.compose.layout.useTabletLayout
import app.editor.EditorFocus
import app.editor.EditorFocusable
import app.editor.brush.BrushActionHandler
import app.editor.brush.BrushHistoryViewModel
import app.editor.brush.BrushState
import app.editor.brush.EditBrushSheet
import app.editor.shape.ShapeMaskActionHandler
import app.editor.shape.ShapeMaskSelectSheet

import colorpicker.ColorPickerState

import com.linecorp.caldanor.model.LanviLio

import elleto.ObdeNexPanel
import elleto.DownloadableObdeNexSheet

import editor.filter.FilterBottomSheet
import editor.filter.FilterEditorActions
import editor.filter.FilterState

import editor.font2.EditTextActions
import editor.font2.EditTextSheet

import editor.state.bottomSheetTitle
import editor.state.isEditableState
import editor.state.isToolState

import editor.ui.component.EditorBottomSheetLayout

import filter.state.AdjustmentSheet
import filter.state.FilterController

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

import kotlinx.collections.immutable.toPersistentList

import androidx.compose.material.SnackbarHostState

import sticker.colorselect.ColorPickerListener
import sticker.colorselect.ColorSelectSheet
import sticker.colorselect.StickerSelectSheet
import sticker.colorselect.StickerSheetListener

import caldanor.decosticker.viewmodel.EditorStickerViewModel

/**
 * enabled reaches only the frame, layer, text, target and confirm sheets; the brush, adjustment
 * and filter sheets ignore it. showEditorTools affects nothing but the drag handle, which also
 * needs isToolState to be true.
 */
@Composable
internal fun BottomSheetContent(
    editorState: EditorFocus,
    lanviLio: LanviLio,
    editShapeMaskActionHandler: ShapeMaskActionHandler,
    editTextActionHandler: EditTextActions,
    obdeNexActionHandler: ObdeNexPanel,
    adjustActionHandler: FilterController,
    filterState: FilterState,
    filterActionHandler: FilterEditorActions,
    stickerSelectActionHandler: StickerSheetListener,
    stickerColorChangeActionHandler: ColorPickerListener,
    brushState: BrushState,
    brushViewModel: BrushHistoryViewModel,
    brushActionHandler: BrushActionHandler,
    colorPickerState: ColorPickerState,
    editorUiBoundingRectState: BoundingRectState,
    onCloseClick: () -> Unit,
    snackbarHostState: SnackbarHostState,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    showEditorTools: Boolean = true,
) {
    Box(modifier = modifier.fillMaxWidth()) {
        // Because of the contract on isSelectionState, editorState is known to be EditorFocusable
        // inside this block; when the check is false, nothing is drawn in the Box.
        if (editorState.isSelectionState()) {
            // The close lambda captures editorState from this composition. dispatch therefore acts
            // on the focus that was shown when the lambda was built, even if the caller's
            // onCloseClick has already changed the focus.
            EditorBottomSheetLayout(
                title = editorState.bottomSheetTitle(),
                onCloseClick = {
                    onCloseClick()
                    editorState.dispatch(
                        editTextActionHandler,
                        obdeNexActionHandler,
                        editShapeMaskActionHandler,
                        stickerSelectActionHandler
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                showCloseButton = editorState.isEditableState(),
                showDragHandle = showEditorTools && editorState.isToolState()
            ) {
                when (editorState) {
                    EditorFocus.ThumbnailFocus -> {
                        EditBrushSheet(
                            brushState = brushState,
                            brushViewModel = brushViewModel,
                            brushActionHandler = brushActionHandler,
                            colorPickerState = colorPickerState,
                            stickerType = lanviLio.stickerType,
                            editorUiBoundingRectState = editorUiBoundingRectState,
                        )
                    }

                    EditorFocus.Idle -> {
                        AdjustmentSheet(
                            actionHandler = adjustActionHandler,
                        )
                    }

                    EditorFocus.ShareFocus -> {
                        // effectTypes is converted into a new PersistentList each time this branch
                        // recomposes.
                        FilterBottomSheet(
                            actionHandler = filterActionHandler,
                            effectTypes = filterState.effectTypes.toPersistentList(),
                        )
                    }

                    EditorFocus.FrameFocus -> {
                        // The primary button does not go through dispatch. It runs onCloseClick
                        // and then calls show() itself, the same call dispatch makes when the
                        // frame sheet is closed. useTabletLayout() is read during composition, so
                        // the style follows the layout current at that time.
                        DownloadableObdeNexSheet(
                            stateHolder = obdeNexActionHandler,
                            snackbarHostState = snackbarHostState,
                            onPrimaryClicked = {
                                onCloseClick()
                                obdeNexActionHandler.show()
                            },
                            directRenderingType = lanviLio.stickerType,
                            enabled = enabled,
                            useTabletThemeStyle = useTabletLayout()
                        )
                    }

                    EditorFocus.LayerFocus -> {
                        // The shape mask sheet gets 24dp of top padding, while the confirm sheet
                        // below gets 16dp.
                        ShapeMaskSelectSheet(
                            actionHandler = editShapeMaskActionHandler,
                            modifier = Modifier.padding(top = 24.dp),
                            enabled = enabled
                        )
                    }

                    is EditorFocus.EditTextTool -> {
                        // The text and the edit state come from this EditTextTool instance, so
                        // each EditTextTool value renders its own data rather than shared state.
                        EditTextSheet(
                            textElementRepresentable = editorState.textRepresentable,
                            actionHandler = editTextActionHandler,
                            snackbarHostState = snackbarHostState,
                            colorPickerState = colorPickerState,
                            stickerType = lanviLio.stickerType,
                            currentEditTextState = editorState.editTextState,
                            enabled = enabled
                        )
                    }

                    is EditorFocus.TargetFocus -> {
                        // onCloseClick is passed straight to the color sheet, so a close from
                        // inside that sheet skips dispatch. dispatch has no TargetFocus case
                        // anyway. Example for the seventh argument: null gives false,
                        // Color.Unspecified gives false, and Color.Red gives true.
                        val target =
                            editorState.target
                        val colorizeColor = target.colorizeColor
                        // The seventh argument is true only when a color is set and it is not
                        // Color.Unspecified.
                        ColorSelectSheet(
                            target.id,
                            colorizeColor,
                            colorPickerState,
                            stickerColorChangeActionHandler,
                            onCloseClick,
                            lanviLio.stickerType,
                            colorizeColor != null && colorizeColor != Color.Unspecified,
                            enabled = enabled
                        )
                    }

                    EditorFocus.ConfirmFocus -> {
                        // The view model is requested only while ConfirmFocus is shown. Until the
                        // flow emits, the sheet gets UiState.Loading.
                        val uiState by hiltViewModel<EditorStickerViewModel>().uiState.collectAsStateWithLifecycle(
                            initialValue = EditorStickerViewModel.UiState.Loading
                        )
                        // uiState is Loading on first composition and then follows the view
                        // model's flow while the lifecycle is active.
                        StickerSelectSheet(
                            uiState = uiState,
                            actionHandler = stickerSelectActionHandler,
                            modifier = Modifier.padding(top = 16.dp),
                            enabled = enabled
                        )
                    }
                }
            }
        }
    }
}

/**
 * TargetFocus and EditTextTool are matched with `is`, so any instance counts; the three objects
 * are matched with ==. Example: FrameFocus, LayerFocus and ConfirmFocus return false, as does any
 * focus not listed here.
 */
fun EditorFocus.bottomSheetNotFullyExpandable(): Boolean {
    return this is EditorFocus.TargetFocus ||
            this is EditorFocus.EditTextTool ||
            this == EditorFocus.ThumbnailFocus ||
            this == EditorFocus.Idle ||
            this == EditorFocus.ShareFocus
}

@OptIn(ExperimentalContracts::class)
fun EditorFocus.isSelectionState(): Boolean {
    // Lets callers treat the receiver as EditorFocusable once this returns true
    contract {
        returns(true) implies (this@isSelectionState is EditorFocusable)
    }
    // The compiler trusts the contract above without checking it. If this test and the contract
    // ever differ, callers could smart-cast a focus that is not EditorFocusable.
    return this is EditorFocusable
}

// Forwards the close action to the handler of the sheet shown for this focus
private fun EditorFocus.dispatch(
    editTextActionHandler: EditTextActions,
    obdeNexActionHandler: ObdeNexPanel,
    shapeMaskSelectSheetActionHandler: ShapeMaskActionHandler,
    stickerSelectActionHandler: StickerSheetListener
) = when (this) {
    // Only four focuses have a close action. ThumbnailFocus, Idle, ShareFocus and TargetFocus fall
    // into the empty else branch, so closing them does nothing beyond the caller's onCloseClick. A
    // FrameFocus close calls show() on the panel.
    EditorFocus.FrameFocus -> obdeNexActionHandler.show()
    // A LayerFocus close dismisses the shape mask handler. A text tool close calls undo() on the
    // text handler, and a ConfirmFocus close cancels sticker selection.
    EditorFocus.LayerFocus -> shapeMaskSelectSheetActionHandler.dismiss()
    is EditorFocus.EditTextTool -> editTextActionHandler.undo()
    EditorFocus.ConfirmFocus -> stickerSelectActionHandler.onCancel()
    else -> {}
}
