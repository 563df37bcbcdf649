/*
 * Renders the editor's queued modal dialogs in Compose. EditorTopDialogHost reads the head of an
 * EditorTopDialogState queue and picks a composable by the entry's DialogState subtype. It wires
 * dismissal so the entry's own onDismiss runs before the head is popped, and the next queued entry
 * then appears on the following recomposition. The text dialogs delegate to
 * EditorInfoPromptAlertDialog with string resources and pass dismissableFromOutside to each one's
 * outside-tap setting. The progress dialog ignores that flag for dismissal and uses it only to
 * choose its sizing.
 */
package app.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.R
import editor.ui.component.EditorConfirmDiscardDialog
import editor.ui.component.EditorLinearProgressIndicator
import editor.ui.component.EditorInfoPromptAlertDialog

import kotlinx.coroutines.flow.Flow

/** The width of the editor's dialogs. */
private val DialogWidth = 280.dp

/**
 * Shows the first queued dialog of [editorTopDialogState], if any.
 */
@Composable
fun EditorTopDialogHost(
    editorTopDialogState: EditorTopDialogState,
    dismissableFromOutside: Boolean = false,
) {
    // Reading currentDialog, which is derived from the queue's first element, subscribes this host
    // to queue changes; with an empty queue nothing is composed and the function returns early.
    val currentDialog = editorTopDialogState.currentDialog ?: return

    // In branches with a dismiss callback, the entry's onDismiss runs first and removeLastDialog
    // then drops the queue head, which is the entry shown here. ConfirmDiscard differs: dismissal
    // only pops the queue, and onConfirm is passed through unchanged.
    when (currentDialog) {
        is DialogState.GeneratingSticker -> GeneratingStickerDialog(
            progress = currentDialog.progress,
            dismissableFromOutside = dismissableFromOutside,
        )

        is DialogState.GenerationError -> GenerationErrorDialog(
            onDismiss = {
                currentDialog.onDismiss()
                editorTopDialogState.removeLastDialog()
            },
            dismissableFromOutside = dismissableFromOutside,
        )

        is DialogState.GeneratedFileTooLarge -> FileTooLargeDialog(
            onDismiss = {
                currentDialog.onDismiss()
                editorTopDialogState.removeLastDialog()
            },
            dismissableFromOutside = dismissableFromOutside,
        )

        is DialogState.ColorDifferenceNotification -> EditorColorDifferenceNotificationDialog(
            onDismiss = {
                currentDialog.onDismiss()
                editorTopDialogState.removeLastDialog()
            },
            dismissableFromOutside = dismissableFromOutside,
        )

        is DialogState.MissingContent -> EditorMissingContentDialog(
            onDismiss = {
                currentDialog.onDismiss()
                editorTopDialogState.removeLastDialog()
            },
            dismissableFromOutside = dismissableFromOutside,
        )

        is DialogState.ConfirmDiscard -> EditorConfirmDiscardDialog(
            onDismiss = editorTopDialogState::removeLastDialog,
            onConfirm = currentDialog.onConfirm,
            dismissOnClickOutside = dismissableFromOutside,
        )

        is DialogState.CannotSaveSticker -> CannotSaveStickerDialog(
            message = currentDialog.message,
            onDismiss = {
                currentDialog.onDismiss()
                editorTopDialogState.removeLastDialog()
            },
            dismissableFromOutside = dismissableFromOutside,
        )
    }
}

/**
 * Shows a title and a progress bar fed by progress. It passes no dismiss callback and blocks back
 * press and outside taps, so it stays up until its queue entry is removed by other code, for
 * example through removeDialogs or removeLastDialog.
 */
@Composable
fun GeneratingStickerDialog(
    progress: Flow<Float>,
    dismissableFromOutside: Boolean = false,
) {
    // Progress dialog that cannot be dismissed by back press or an outside tap.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Padding is applied before the background, so in the padded variant the 49dp margins stay
        // transparent and only the inner card is white.
        Box(
            modifier = Modifier
                .then(
                    // Fixed dialog width, or side padding with the dialog width as the maximum.
                    if (dismissableFromOutside) {
                        Modifier.width(DialogWidth)
                    } else {
                        // Because padding comes before widthIn, the cap applies to the card inside
                        // the margins. With 320dp available, the card gets 320 - 98 = 222dp; with
                        // 400dp available, it is capped at 280dp and takes 378dp overall.
                        Modifier
                            .padding(horizontal = 49.dp)
                            .widthIn(max = DialogWidth)
                    }
                )
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(15.dp),
                ),
        ) {
            Column(
                modifier = Modifier.padding(
                    horizontal = 24.dp,
                    vertical = 32.dp,
                ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.editor_dialog_generating_sticker_text),
                    modifier = Modifier.padding(bottom = 16.dp),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )

                // collectAsState shows 0 until the flow's first emission, then recomposes with
                // each new value; collection stops when this dialog leaves the composition.
                val currentProgress by progress.collectAsState(0f)
                EditorLinearProgressIndicator(currentProgress)
            }
        }
    }
}

/**
 * Uses a fixed error title and body from resources; dismissal goes to onDismiss, and outside taps
 * dismiss only when dismissableFromOutside is true.
 */
@Composable
fun GenerationErrorDialog(
    onDismiss: () -> Unit,
    dismissableFromOutside: Boolean = false,
) {
    EditorInfoPromptAlertDialog(
        title = stringResource(R.string.editor_dialog_generation_error_title),
        message = stringResource(R.string.editor_dialog_generation_error_body),
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = dismissableFromOutside),
    )
}

/**
 * Follows the same pattern as GenerationErrorDialog with the file-too-large strings; no
 * dismissButtonText is given, so the button label is left to EditorInfoPromptAlertDialog.
 */
@Composable
fun FileTooLargeDialog(
    onDismiss: () -> Unit,
    dismissableFromOutside: Boolean = false,
) {
    EditorInfoPromptAlertDialog(
        title = stringResource(R.string.editor_dialog_generated_file_too_large_title),
        message = stringResource(R.string.editor_dialog_generated_file_too_large_body),
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = dismissableFromOutside),
    )
}

/**
 * Unlike the two dialogs above, it sets the button label explicitly to the shared OK string.
 */
@Composable
fun EditorColorDifferenceNotificationDialog(
    onDismiss: () -> Unit,
    dismissableFromOutside: Boolean = false,
) {
    // Like the other text dialogs here, outside-tap dismissal follows dismissableFromOutside.
    EditorInfoPromptAlertDialog(
        title = stringResource(R.string.editor_color_difference_notification_title),
        message = stringResource(R.string.editor_color_difference_notification_body),
        onDismissRequest = onDismiss,
        dismissButtonText = stringResource(R.string.editor_common_ok_text),
        properties = DialogProperties(dismissOnClickOutside = dismissableFromOutside),
    )
}

/**
 * Same as the color-difference notice, but with the missing-content strings and the shared OK
 * label.
 */
@Composable
fun EditorMissingContentDialog(
    onDismiss: () -> Unit,
    dismissableFromOutside: Boolean = false,
) {
    EditorInfoPromptAlertDialog(
        title = stringResource(R.string.editor_dialog_missing_content_title),
        message = stringResource(R.string.editor_dialog_missing_content_body),
        onDismissRequest = onDismiss,
        dismissButtonText = stringResource(R.string.editor_common_ok_text),
        properties = DialogProperties(dismissOnClickOutside = dismissableFromOutside),
    )
}

/**
 * The only text dialog whose body comes from the caller: message is shown as given, under a fixed
 * resource title.
 */
@Composable
fun CannotSaveStickerDialog(
    message: String,
    onDismiss: () -> Unit,
    dismissableFromOutside: Boolean = false,
) {
    EditorInfoPromptAlertDialog(
        title = stringResource(R.string.editor_save_cannot_information),
        message = message,
        onDismissRequest = onDismiss,
        dismissButtonText = stringResource(R.string.editor_common_ok_text),
        properties = DialogProperties(dismissOnClickOutside = dismissableFromOutside),
    )
}
