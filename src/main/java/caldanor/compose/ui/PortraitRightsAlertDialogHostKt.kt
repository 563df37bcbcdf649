/*
 * Shows whichever review-flow dialog an AlertDialogHolder currently holds, choosing the dialog
 * from the ReviewDialogState subtype. Callers create the holder with
 * rememberPortraitRightsAlertDialogHostState. Each state carries its own button callbacks, and
 * every dismiss request goes to the holder's dismiss.
 */
package caldanor.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import app.buttons.ButtonKind
import app.buttons.alertDialogActionButton
import app.buttons.showActionableAlertDialog
import app.buttons.showAlertDialog
import app.strings.R

@Composable
private fun CloseConfirmDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    showActionableAlertDialog(
        onDismissRequest = onDismiss,
        onActionClick = onConfirm,
        title = stringResource(R.string.close_confirm_title),
        text = stringResource(R.string.close_confirm_message),
        actionButtonText = stringResource(R.string.close_confirm_action),
        buttonType = ButtonKind.DangerAction,
    )
}

@Composable
internal fun PortraitRightsAlertDialogHost(dialogHostState: AlertDialogHolder) {
    dialogHostState.alertDialog.let { dialog ->
        when (dialog) {
            is ReviewDialogState.CloseConfirm -> {
                // The state's onConfirm is used only as the danger-styled action, while a dismiss
                // request just calls the holder's dismiss.
                CloseConfirmDialog(dialogHostState::dismiss, dialog.onConfirm)
            }

            is ReviewDialogState.RequestReviewConfirm -> {
                // Cancelling runs the state's onCancel through dismissAction, which is kept apart
                // from the dismiss request that goes to the holder.
                RequestReviewConfirmDialog(
                    isAutoRelease = dialog.isAutoRelease,
                    isPackagePublic = dialog.isPackagePublic,
                    onConfirmDismissRequest = dialogHostState::dismiss,
                    onConfirmClicked = dialog.onConfirm,
                    onDismissRequest = dialog.onCancel
                )
            }

            is ReviewDialogState.RequestSuccess -> {
                // The holder's dismiss goes in as onConfirmClicked, which the success dialog uses
                // as its dismiss request. The state's onConfirm goes in as onDismissRequest, which
                // its action button runs.
                RequestReviewSuccessDialog(
                    onConfirmClicked = dialogHostState::dismiss,
                    onDismissRequest = dialog.onConfirm
                )
            }

            // No dialog is held, so nothing is composed.
            null -> {}
        }
    }
}

@Composable
private fun RequestReviewConfirmDialog(
    isAutoRelease: Boolean,
    isPackagePublic: Boolean,
    onConfirmDismissRequest: () -> Unit,
    onConfirmClicked: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // Auto-release picks its message by isPackagePublic, while manual release ignores that flag;
    // for example, isAutoRelease=false with isPackagePublic=true still gives the manual-release
    // message.
    val dialogBodyRes = if (isAutoRelease) {
        if (isPackagePublic) R.string.request_review_confirm_message_auto_release_public else R.string.request_review_confirm_message_auto_release_private
    } else {
        R.string.request_review_confirm_message_manual_release
    }
    showActionableAlertDialog(
        onDismissRequest = onConfirmDismissRequest,
        onActionClick = onConfirmClicked,
        title = stringResource(R.string.request_review_confirm_title),
        text = stringResource(dialogBodyRes),
        actionButtonText = stringResource(R.string.request_review_confirm_action),
        dismissAction = onDismissRequest
    )
}

@Composable
private fun RequestReviewSuccessDialog(
    onConfirmClicked: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // Back press and outside taps are switched off, so neither gesture closes this dialog.
    showAlertDialog(
        onDismissRequest = onConfirmClicked,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        ),
        title = stringResource(R.string.request_review_success_title),
        text = stringResource(R.string.request_review_success_message),
        actionButtonContent = {
            alertDialogActionButton(
                text = stringResource(R.string.request_review_success_action),
                onClick = onDismissRequest,
                type = ButtonKind.NormalAction
            )
        }
    )
}

@Composable
internal fun rememberPortraitRightsAlertDialogHostState(): AlertDialogHolder {
    // remember keeps one holder across recompositions of the calling composable.
    return remember { AlertDialogHolder() }
}

/** The dialogs of the portrait-rights screen; each carries the actions its buttons run. */
sealed class ReviewDialogState {
    class CloseConfirm(val onConfirm: () -> Unit) : ReviewDialogState()

    class RequestReviewConfirm(
        val isAutoRelease: Boolean,
        val isPackagePublic: Boolean,
        val onConfirm: () -> Unit,
        val onCancel: () -> Unit,
    ) : ReviewDialogState()

    class RequestSuccess(val onConfirm: () -> Unit) : ReviewDialogState()
}
