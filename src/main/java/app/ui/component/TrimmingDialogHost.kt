/*
 * Shows one of two trimming dialogs, chosen by the host state's dialogType. Each user choice is
 * reported to the caller with that tag's string. The Confirm dialog has danger styling: its action
 * button calls onConfirm and its dismiss action calls onCancel. The Dismiss tag shows an info
 * prompt. Any other tag shows nothing.
 */
package app.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import app.buttons.showInfoPromptAlertDialog
import app.localization.R

@Composable
internal fun TrimmingDialogHost(
    dialogHostState: TrimmingDialogState,
    onConfirm: (String) -> Unit,
    onCancel: (String) -> Unit
) {
    // Copying the value into a local val lets the when branches smart-cast it.
    val dialogTag = dialogHostState.dialogType
    when (dialogTag) {
        is DialogTag.Confirm -> {
            // onDismissRequest is empty, so a dismiss request reaches neither callback.
            showActionableAlertDialog(
                onDismissRequest = {},
                title = stringResource(R.string.trimming_confirm_title),
                text = stringResource(R.string.trimming_confirm_message),
                actionButtonText = stringResource(R.string.trimming_confirm_button),
                onActionClick = { onConfirm(dialogTag.getDialogTag()) },
                dismissAction = { onCancel(dialogTag.getDialogTag()) },
                buttonType = ButtonKind.DangerAction
            )
        }
        is DialogTag.Dismiss -> {
            // The dismiss request here calls onConfirm, not onCancel, so closing the info prompt
            // counts as confirming.
            showInfoPromptAlertDialog(
                title = stringResource(R.string.trimming_info_message),
                text = null,
                dismissButtonText = stringResource(R.string.trimming_info_button),
                onDismissRequest = { onConfirm(dialogTag.getDialogTag()) }
            )
        }
        else -> {}
    }
}
