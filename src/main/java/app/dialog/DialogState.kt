/*
 * Describes each dialog as a case of a sealed type that carries the callbacks or progress flow it
 * needs, so a when over DialogState can cover every case without an else branch.
 */
package app.dialog

import kotlinx.coroutines.flow.Flow

sealed interface DialogState {
    /**
     * onDismiss defaults to a no-op, so this is the only case that can be built without a
     * callback.
     */
    data class CannotSaveSticker(
        val message: String,
        val onDismiss: () -> Unit = {},
    ): DialogState

    data class ColorDifferenceNotification(val onDismiss: () -> Unit): DialogState

    data class ConfirmDiscard(val onConfirm: () -> Unit): DialogState

    data class GeneratedFileTooLarge(val onDismiss: () -> Unit): DialogState

    data class GeneratingSticker(val progress: Flow<Float>): DialogState

    data class GenerationError(val onDismiss: () -> Unit): DialogState

    data class MissingContent(val onDismiss: () -> Unit): DialogState
}
