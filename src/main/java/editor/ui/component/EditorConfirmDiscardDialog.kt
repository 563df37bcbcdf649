/*
 * Discard confirmation built on EditorActionableAlertDialog. The title, message and confirm text
 * come from string resources, and the action button uses the Danger style. A click outside
 * dismisses the dialog only when dismissOnClickOutside is true, and the default is false.
 */
package editor.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import editor.ui.R

@Composable
fun EditorConfirmDiscardDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    dismissOnClickOutside: Boolean = false
) = EditorActionableAlertDialog(
    title = stringResource(R.string.discardDialogTitle),
    message = stringResource(R.string.discardDialogMessage),
    onDismissRequest = onDismiss,
    actionButtonText = stringResource(R.string.discardDialogConfirm),
    onActionButtonClick = onConfirm,
    buttonType = ButtonStyle.Danger,
    properties = DialogProperties(dismissOnClickOutside = dismissOnClickOutside)
)
