package editor.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import editor.ui.R.string as ColorStrings

/**
 * Discard confirmation in the Danger style. It passes dismissOnClickOutside false unless the
 * caller opts in.
 */
@Composable
fun EditorConfirmDiscardDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    dismissOnClickOutside: Boolean = false
) = EditorActionableAlertDialog(
    title = stringResource(ColorStrings.discardDialogTitle),
    message = stringResource(ColorStrings.discardDialogMessage),
    onDismissRequest = onDismiss,
    actionButtonText = stringResource(ColorStrings.discardDialogConfirm),
    onActionButtonClick = onConfirm,
    buttonType = ButtonStyle.Danger,
    properties = DialogProperties(dismissOnClickOutside = dismissOnClickOutside)
)
