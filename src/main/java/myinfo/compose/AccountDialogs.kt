/*
 * Shows two alert dialogs built from shared helpers and fixed string resources: an
 * email-verification notice, and a prompt to confirm discarding an edit whose buttons report back
 * through the caller's callbacks.
 */
package myinfo.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import app.buttons.showInfoPromptAlertDialog
import res.R.string as StringRes

@Composable
fun EmailVerificationDialog(
    onDismiss: () -> Unit,
) {
    showInfoPromptAlertDialog(
        onDismissRequest = onDismiss,
        title = stringResource(StringRes.email_verification_title),
        text = stringResource(StringRes.email_verification_message),
    )
}

@Composable
fun ConfirmDiscardEditDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // Dismissing outside the buttons calls onDismiss and the cancel button calls onCancel, so the
    // caller can tell them apart; the confirm button gets the danger style.
    showActionableAlertDialog(
        onDismissRequest = onDismiss,
        onActionClick = onConfirm,
        title = stringResource(StringRes.confirm_discard_title),
        text = stringResource(StringRes.confirm_discard_message),
        actionButtonText = stringResource(StringRes.confirm_discard_positive),
        dismissAction = onCancel,
        buttonType = ButtonKind.DangerAction,
    )
}
