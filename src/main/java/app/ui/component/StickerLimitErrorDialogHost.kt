/*
 * Shows an info alert dialog for the error held in an ErrorStateHolder, choosing the text by
 * exception type and, for limit errors, by sticker type; dismissing the dialog calls clearError.
 */
package app.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.buttons.showInfoPromptAlertDialog
import app.resources.R
import sticker.error.DefaultStickerException
import sticker.error.StickerLimitException

@Composable
fun StickerLimitErrorDialogHost(
    dialogHostState: ErrorStateHolder,
) {
    dialogHostState.getError()?.let { dialogState ->
        val description = when (dialogState) {
            is StickerLimitException -> {
                // Only the exact value "ANIMATION" picks the animation text; any other sticker
                // type gets the sticker text with 40 as its argument.
                when (dialogState.stickerType) {
                    "ANIMATION" -> {
                        stringResource(R.string.sticker_limit_error_animation)
                    }
                    else -> {
                        stringResource(R.string.sticker_limit_error_sticker, 40)
                    }
                }
            }
            is DefaultStickerException -> {
                // 4000 fills the format argument of the default text.
                stringResource(R.string.sticker_limit_error_default, 4000)
            }
        }
        showInfoPromptAlertDialog(
            onDismissRequest = dialogHostState::clearError,
            title = stringResource(R.string.sticker_limit_error_title),
            text = description
        )
    }
}

@Composable
fun rememberStickerLimitErrorDialogHostState(): ErrorStateHolder = remember {
    ErrorStateHolder()
}
