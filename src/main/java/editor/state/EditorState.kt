/*
 * Sorts EditorFocus values into UI categories using when expressions, looks up a bottom-sheet
 * title, decides whether a clear button is shown, and maps focuses to an analytics modal source.
 * Idle and ShareFocus form a special pair. They are the only focuses for which isModal and
 * isSelectionState are true, the only ones that can show the clear button, and the only ones
 * modalTypeOf maps to a ModalSource. The other predicates in this file report false for both of
 * them.
 */
package editor.state

import androidx.compose.runtime.Composable
import analytics2.ModalSource
import app.editor.EditorFocus
import app.editor.EditorFocusable
import androidx.compose.ui.res.stringResource
import filter.state.FilterState
import editor.ui.R
import editor.ui.isAppliedFocus

/**
 * True for every focus except instances of ToolbarFocus.
 */
fun EditorFocus.isNotFilter(): Boolean {
    return this !is EditorFocus.ToolbarFocus
}

/**
 * The when has no else branch, so any new EditorFocus subtype breaks compilation here until it is
 * assigned to a side.
 */
fun EditorFocus.isDefaultState(): Boolean {
    return when (this) {
        EditorFocus.FrameFocus,
        EditorFocus.LayerFocus,
        is EditorFocus.EditTextTool,
        is EditorFocus.EditTextValue,
        EditorFocus.ConfirmFocus,
        EditorFocus.ThumbnailFocus,
        EditorFocus.Idle,
        EditorFocus.ShareFocus -> false

        EditorFocus.OverlayFocus,
        is EditorFocus.ToolbarFocus,
        EditorFocus.EmptyFocus,
        EditorFocus.CancelFocus,
        is EditorFocus.TargetFocus,
        is EditorFocus.RootFocus,
        is EditorFocus.ImageFocus,
        is EditorFocus.AllImagesFocus,
        is EditorFocus.Tool,
        is EditorFocus.Panel -> true
    }
}

/**
 * Only ThumbnailFocus, Idle and ShareFocus give false. Every other focus counts as a tool state.
 */
fun EditorFocus.isToolState(): Boolean {
    return when (this) {
        is EditorFocus.ThumbnailFocus,
        is EditorFocus.Idle,
        is EditorFocus.ShareFocus -> false

        EditorFocus.OverlayFocus,
        is EditorFocus.EditTextTool,
        is EditorFocus.AllImagesFocus,
        is EditorFocus.ImageFocus,
        is EditorFocus.Tool,
        is EditorFocus.Panel,
        EditorFocus.EmptyFocus,
        EditorFocus.CancelFocus,
        EditorFocus.FrameFocus,
        EditorFocus.LayerFocus,
        EditorFocus.ToolbarFocus,
        is EditorFocus.EditTextValue,
        EditorFocus.ConfirmFocus,
        is EditorFocus.RootFocus,
        is EditorFocus.TargetFocus -> true
    }
}

/**
 * Only LayerFocus, EditTextTool and ConfirmFocus produce a title. Any other focus, including a
 * non-EditorFocusable one, falls through to an empty string. It must run inside composition
 * because it calls stringResource.
 */
@Composable
fun EditorFocus.bottomSheetTitle(): String {
    // Only focusable states can carry a bottom sheet title.
    val id: Int? = if (this is EditorFocusable) {
        when (this) {
            EditorFocus.Idle,
            EditorFocus.ShareFocus,
            EditorFocus.CancelFocus,
            EditorFocus.FrameFocus -> null

            EditorFocus.LayerFocus -> R.string.layerTitle
            EditorFocus.ThumbnailFocus -> null
            is EditorFocus.EditTextTool -> R.string.editTextTitle
            EditorFocus.ConfirmFocus -> R.string.confirmTitle
            is EditorFocus.TargetFocus -> null
            else -> null
        }
    } else {
        null
    }
    // A null resource id becomes "" instead of null, so callers always receive a String.
    return id?.let { stringResource(it) } ?: ""
}

/**
 * Holds for exactly the two focuses that isSelectionState and modalTypeOf also single out.
 */
fun EditorFocus.isModal(): Boolean {
    return this is EditorFocus.Idle || this is EditorFocus.ShareFocus
}

fun EditorFocus.isSelectionState(): Boolean {
    return when (this) {
        EditorFocus.Idle,
        EditorFocus.ShareFocus -> true
        is EditorFocus.EditTextTool,
        is EditorFocus.TargetFocus,
        EditorFocus.ThumbnailFocus,
        EditorFocus.FrameFocus,
        EditorFocus.LayerFocus,
        is EditorFocus.EditTextValue,
        EditorFocus.OverlayFocus,
        is EditorFocus.AllImagesFocus,
        is EditorFocus.ImageFocus,
        is EditorFocus.RootFocus,
        EditorFocus.CancelFocus,
        EditorFocus.ConfirmFocus,
        EditorFocus.EmptyFocus,
        EditorFocus.ToolbarFocus,
        is EditorFocus.Tool,
        is EditorFocus.Panel -> false
    }
}

/**
 * Reports false for ThumbnailFocus, Idle, ShareFocus, TargetFocus and FrameFocus, and true for
 * every other focus.
 */
fun EditorFocus.isEditableState(): Boolean {
    return when (this) {
        is EditorFocus.ThumbnailFocus,
        is EditorFocus.Idle,
        is EditorFocus.ShareFocus,
        is EditorFocus.TargetFocus -> false
        is EditorFocus.AllImagesFocus,
        is EditorFocus.ImageFocus,
        is EditorFocus.RootFocus,
        is EditorFocus.Tool,
        is EditorFocus.Panel,
        EditorFocus.ToolbarFocus,
        is EditorFocus.EditTextTool,
        is EditorFocus.EditTextValue,
        EditorFocus.EmptyFocus,
        EditorFocus.CancelFocus,
        EditorFocus.LayerFocus,
        EditorFocus.ConfirmFocus,
        EditorFocus.OverlayFocus -> true
        is EditorFocus.FrameFocus -> false
    }
}

/**
 * The button is shown only in Idle or ShareFocus, and then only if at least one of three
 * conditions holds: the toggle is pressed, filters are present, or adjustments are applied. For
 * example, Idle with the toggle off, no filter items and one applied adjustment returns true.
 * ShareFocus with all three empty returns false.
 */
fun EditorFocus.shouldShowClearButton(
    filterState: FilterState,
    adjustmentState: FilterState,
    isToggleButtonPressed: Boolean
): Boolean {
    if (this != EditorFocus.ShareFocus && this != EditorFocus.Idle) return false
    return isToggleButtonPressed
        || filterState.items.isNotEmpty()
        || adjustmentState.appliedAdjustments.isNotEmpty()
}

/**
 * True for ToolbarFocus or EditTextValue, or whenever isAppliedFocus reports true.
 */
fun EditorFocus.isAppliedState(): Boolean = this is EditorFocus.ToolbarFocus
    || this is EditorFocus.EditTextValue
    || isAppliedFocus()

/**
 * Idle maps to ADJUSTMENT_MODAL and ShareFocus to FILTER_MODAL. Every other focus gives null.
 */
fun EditorFocus.modalTypeOf(): ModalSource? {
    return when (this) {
        is EditorFocus.Idle -> ModalSource.ADJUSTMENT_MODAL
        is EditorFocus.ShareFocus -> ModalSource.FILTER_MODAL
        else -> null
    }
}
