package app.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.buttons.ButtonKind
import app.buttons.LcsAlertDialog
import app.buttons.updateAlertDialogActionButton
import app.strings.R

@Composable
fun DeleteStickerDialog(
    onCancelAction: () -> Unit,
    onDeleteAction: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // Cancel and Delete each have their own callback, separate from onDismissRequest, so a caller
    // can tell a Cancel tap from a dismiss request. Delete is styled as a danger action.
    LcsAlertDialog(
        onDismissRequest = onDismissRequest,
        title = stringResource(R.string.delete),
        message = stringResource(R.string.delete_sticker_message),
        dialogContent = {
            updateAlertDialogActionButton(
                text = stringResource(R.string.cancel),
                onClick = onCancelAction,
                kind = ButtonKind.Cancel,
            )

            updateAlertDialogActionButton(
                text = stringResource(R.string.delete),
                onClick = onDeleteAction,
                kind = ButtonKind.DangerAction,
            )
        },
    )
}
