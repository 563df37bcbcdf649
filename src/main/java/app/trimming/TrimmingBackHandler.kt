/*
 * Decides what a back press does on the trimming screen, based on the current ImageState and its
 * view. When there is nothing to lose it closes the editor or navigates directly. When there are
 * undoable edits it shows a confirmation dialog and stores confirm and cancel actions in two
 * fields. The dialog's answer later arrives through onDialogResult, which runs the matching action
 * and clears both fields, so handleBackEvent must come before onDialogResult for a dialog to have
 * any effect.
 */
package app.trimming

import android.view.View
import app.mask.ImageState
import app.mask.ImageState.InitialState
import app.mask.ImageState.MaskedState
import app.screen.TrimmingScreen.EraserDialogScreen.EraserDialogActions
import app.screen.TrimmingScreen.GrabCutAdjustDialogScreen.GrabCutAdjustDialogActions
import app.screen.TrimmingScreen.GrabCutDialogScreen.GrabCutDialogActions
import app.screen.TrimmingScreen.TraceDialogScreen.TraceDialogActions
import app.trimming2.TrimmingNavigator
import com.linecorp.caldanor.ui.widget.imageEdit.ImageEraserView as EraserView
import com.linecorp.caldanor.ui.widget.imageEdit.GrabCutView as GrabCutTrimmingView
import com.linecorp.caldanor.ui.widget.imageEdit.LassoImageEditView as LassoTrimmingView
import com.linecorp.caldanor.ui.widget.imageEdit.TrimmingImageView as ShapeTrimmingView
import logging.Logger2
import caldanor.fragment.TrimmingTopFragment

class TrimmingBackHandler(
    private val fragment: TrimmingTopFragment,
    private val trimmingNavigator: TrimmingNavigator,
    private val onShowChangeWillLostDialog: (String) -> Unit
) {
    /**
     * These are set only when a dialog is shown and are cleared after each dialog result; null
     * means that result does nothing.
     */
    private var confirmAction: (() -> Unit)? = null
    private var cancelAction: (() -> Unit)? = null

    /**
     * The same view serves both trace and grab-cut lasso modes; the flag only selects which
     * analytics events are logged. Confirming commits the trimming, while cancelling only logs and
     * leaves the view as it was.
     */
    private fun handleLassoBack(lassoTrimmingView: LassoTrimmingView, isTraceTrimming: Boolean) {
        if (lassoTrimmingView.canUndo || lassoTrimmingView.canRedo) {
            onShowChangeWillLostDialog("confirmTrimmingHistoryDelete")
            confirmAction = {
                if (isTraceTrimming) {
                    fragment.trackingUtil.logEvent(TraceDialogActions.deleteAction())
                } else {
                    fragment.trackingUtil.logEvent(GrabCutDialogActions.deleteAction())
                }
                lassoTrimmingView.commitTrimming()
            }
            cancelAction = {
                if (isTraceTrimming) {
                    fragment.trackingUtil.logEvent(TraceDialogActions.cancelAction())
                } else {
                    fragment.trackingUtil.logEvent(GrabCutDialogActions.cancelAction())
                }
            }
        } else {
            trimmingNavigator.changeToPreviewState()
        }
    }

    private fun handleEraserBack(eraserView: EraserView) {
        with (eraserView.history) {
            // With no undo or redo history the back press goes straight to preview; otherwise
            // confirming calls enableHistory on the view.
            if (!hasUndo() && !hasRedo()) {
                trimmingNavigator.changeToPreviewState()
            } else {
                onShowChangeWillLostDialog("confirmTrimmingHistoryDelete")
                confirmAction = {
                    fragment.trackingUtil.logEvent(EraserDialogActions.deleteAction())
                    eraserView.enableHistory()
                }
                cancelAction = {
                    fragment.trackingUtil.logEvent(EraserDialogActions.cancelAction())
                }
            }
        }
    }

    private fun handleGrabCutBack(grabCutTrimmingView: GrabCutTrimmingView) {
        if (!grabCutTrimmingView.history.hasUndo() && !grabCutTrimmingView.history.hasRedo()) {
            // Unlike the other modes, an unchanged grab-cut view steps the navigator back with
            // undo instead of going to preview.
            trimmingNavigator.undo()
        } else {
            onShowChangeWillLostDialog("confirmTrimmingHistoryDelete")
            confirmAction = {
                fragment.trackingUtil.logEvent(GrabCutAdjustDialogActions.deleteAction())
                grabCutTrimmingView.reset()
            }
            cancelAction = {
                fragment.trackingUtil.logEvent(GrabCutAdjustDialogActions.cancelAction())
            }
        }
    }

    private fun handleShapeBack(shapeTrimmingView: ShapeTrimmingView) {
        if (shapeTrimmingView.hasTransform()) {
            onShowChangeWillLostDialog("confirmShapeTrimmingTransformationReset")
            confirmAction = {
                shapeTrimmingView.resetTransform()
            }
            // There is no cancel action: dismissing this dialog keeps the transform.
            cancelAction = null
        } else {
            // An untransformed view is still reset before leaving to preview.
            shapeTrimmingView.resetTransform()
            trimmingNavigator.changeToPreviewState()
        }
    }

    private fun closeEditor() {
        fragment.onBackClicked()
    }

    private fun dispatchDialogResult(dialogTag: String, isConfirmed: Boolean) {
        // Unknown tags do nothing, and both confirmation tags dispatch the same way to the stored
        // actions.
        when (dialogTag) {
            "tagUriError" -> {
                if (isConfirmed) {
                    fragment.requireActivity().finish()
                }
            }
            "confirmShapeTrimmingTransformationReset" -> {
                if (isConfirmed) {
                    confirmAction?.invoke()
                } else {
                    cancelAction?.invoke()
                }
            }
            "confirmTrimmingHistoryDelete" -> {
                if (isConfirmed) {
                    confirmAction?.invoke()
                } else {
                    cancelAction?.invoke()
                }
            }
        }
    }

    /**
     * Each view cast must match the state, for example MaskedState needs a GrabCutView; a
     * mismatched or null view makes the cast throw. The idle, empty and initial-only states close
     * the editor.
     */
    fun handleBackEvent(uiState: ImageState, androidView: View?) {
        when (uiState) {
            is InitialState.IdleState,
            is InitialState.EmptyState,
            is InitialState.InitialOnlyState -> closeEditor()
            is InitialState.PlaceholderState -> handleShapeBack(androidView as ShapeTrimmingView)
            is InitialState.TutorialState -> handleLassoBack(androidView as LassoTrimmingView, false)
            is InitialState.ShowTutorialState -> handleLassoBack(androidView as LassoTrimmingView, true)
            is InitialState.MatrixState -> handleEraserBack(androidView as EraserView)
            is MaskedState -> handleGrabCutBack(androidView as GrabCutTrimmingView)
            else -> {
                // Other states only log, and the back press is otherwise ignored.
                Logger2.i("Not handling back event in the state $uiState ")
            }
        }
    }

    fun onDialogResult(dialogTag: String, isConfirmed: Boolean) {
        dispatchDialogResult(dialogTag, isConfirmed)
        // Clearing after dispatch means each stored action runs at most once.
        confirmAction = null
        cancelAction = null
    }
}
