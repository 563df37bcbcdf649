package myinfo.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.buttons.ButtonKind
import dialogs.showActionableAlertDialog
import dialogs.showInfoPromptAlertDialog
import res.StringRes

@Composable
fun EmailVerificationDialog(
    onDismiss: () -> Unit,
) {
    // Info-only prompt; the only callback is onDismiss.
    showInfoPromptAlertDialog(
        onDismiss = onDismiss,
        title = stringResource(StringRes.email_verification_title),
        description = stringResource(StringRes.email_verification_message),
    )
}

/**
 * Backing out via the negative button calls onCancel, separately from onDismiss, so callers can
 * handle the two ways of leaving differently. The confirm action is styled DangerAction.
 */
@Composable
fun ConfirmDiscardEditDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    showActionableAlertDialog(
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        title = stringResource(StringRes.confirm_discard_title),
        description = stringResource(StringRes.confirm_discard_message),
        positiveText = stringResource(StringRes.confirm_discard_positive),
        onNegative = onCancel,
        buttonType = ButtonKind.DangerAction,
    )
}
