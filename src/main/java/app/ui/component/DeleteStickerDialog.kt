/*
 * Shows a confirmation alert before a sticker is deleted, with a cancel button and a danger-styled
 * delete button; the caller decides what each action and a dismissal do.
 */
package app.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.buttons.ButtonKind
import app.buttons.alertDialogActionButton
import app.buttons.showAlertDialog
import app.strings.R

@Composable
fun DeleteStickerDialog(
    onCancelAction: () -> Unit,
    onDeleteAction: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // The delete title string is reused as the confirm button's label, and the buttons are
    // declared Cancel first, then Delete.
    showAlertDialog(
        onDismissRequest = onDismissRequest,
        title = stringResource(R.string.delete),
        text = stringResource(R.string.delete_sticker_message),
        actionButtonContent = {
            alertDialogActionButton(
                text = stringResource(R.string.cancel),
                onClick = onCancelAction,
                type = ButtonKind.Cancel,
            )

            alertDialogActionButton(
                text = stringResource(R.string.delete),
                onClick = onDeleteAction,
                type = ButtonKind.DangerAction,
            )
        },
    )
}
