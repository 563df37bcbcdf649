package editor.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import editor.ui.ColorStrings

/**
 * Discard confirmation in the Danger style. It passes dismissOnClickOutside false unless the
 * caller opts in.
 */
@Composable
fun EditorConfirmDiscardDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    dismissOnClickOutside: Boolean = false
) = ActionableAlertDialog(
    title = stringResource(ColorStrings.discardDialogTitle),
    message = stringResource(ColorStrings.discardDialogMessage),
    onDismiss = onDismiss,
    confirmText = stringResource(ColorStrings.discardDialogConfirm),
    onConfirm = onConfirm,
    style = ButtonStyle.Danger,
    dismissOnClickOutside = dismissOnClickOutside
)
