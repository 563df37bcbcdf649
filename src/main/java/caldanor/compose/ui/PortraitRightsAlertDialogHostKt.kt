package caldanor.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import app.buttons.ButtonKind
import app.buttons.LcsAlertDialog
import app.buttons.alertDialogActionButton
import app.buttons.showActionableAlertDialog
import app.strings.R

@Composable
private fun CloseConfirmDialog(onConfirm: () -> Unit, onCancel: () -> Unit) {
    showActionableAlertDialog(
        onConfirmClicked = onConfirm,
        onDismissRequest = onCancel,
        title = stringResource(R.string.close_confirm_title),
        body = stringResource(R.string.close_confirm_message),
        confirmButton = stringResource(R.string.close_confirm_action),
        buttonKind = ButtonKind.DangerAction,
    )
}

@Composable
internal fun PortraitRightsAlertDialogHost(dialogHostState: PortraitRightsAlertDialogHostState) {
    // At most one dialog shows at a time. A null alertDialog composes nothing, so clearing it
    // hides whichever dialog was showing.
    dialogHostState.alertDialog.let { dialog ->
        when (dialog) {
            is PortraitRightsDialogType.CloseConfirm -> {
                CloseConfirmDialog(dialogHostState::dismiss, dialog.onConfirm)
            }

            is PortraitRightsDialogType.RequestReviewConfirm -> {
                RequestReviewConfirmDialog(
                    isAutoRelease = dialog.isAutoRelease,
                    isPackagePublic = dialog.isPackagePublic,
                    onConfirmDismissRequest = dialogHostState::dismiss,
                    onConfirmClicked = dialog.onConfirm,
                    onDismissRequest = dialog.onCancel
                )
            }

            is PortraitRightsDialogType.RequestSuccess -> {
                RequestReviewSuccessDialog(
                    onConfirmClicked = dialogHostState::dismiss,
                    onDismissRequest = dialog.onConfirm
                )
            }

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
    // Auto release picks its message by package visibility. Manual release uses one message
    // whatever isPackagePublic is.
    val dialogBodyRes = if (isAutoRelease) {
        if (isPackagePublic) R.string.request_review_confirm_message_auto_release_public else R.string.request_review_confirm_message_auto_release_private
    } else {
        R.string.request_review_confirm_message_manual_release
    }
    showActionableAlertDialog(
        onConfirmClicked = onConfirmDismissRequest,
        onDismissRequest = onDismissRequest,
        title = stringResource(R.string.request_review_confirm_title),
        body = stringResource(dialogBodyRes),
        confirmButton = stringResource(R.string.request_review_confirm_action),
        dismissButton = onConfirmClicked
    )
}

@Composable
private fun RequestReviewSuccessDialog(
    onConfirmClicked: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // Back press and outside taps cannot close this dialog, so the action button is the only way
    // out.
    LcsAlertDialog(
        onDismissRequest = onConfirmClicked,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        ),
        title = stringResource(R.string.request_review_success_title),
        body = stringResource(R.string.request_review_success_message),
        actionArea = {
            alertDialogActionButton(
                text = stringResource(R.string.request_review_success_action),
                onClick = onDismissRequest,
                buttonKind = ButtonKind.NormalAction
            )
        }
    )
}

@Composable
internal fun rememberPortraitRightsAlertDialogHostState(): PortraitRightsAlertDialogHostState {
    // remember keeps one state instance across recompositions. A new one is created only when this
    // call enters the composition again.
    return remember { PortraitRightsAlertDialogHostState() }
}
