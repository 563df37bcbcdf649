package app.dialog

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf

/**
 * Queue of editor-wide modal dialogs (e.g. generation errors, generating progress,
 * confirm-discard, color-difference notice).
 *
 * Only the first dialog in the queue is presented at a time.
 */
class EditorTopDialogState {
    /**
     * List order is queue order. Index 0 is the dialog on screen.
     */
    private val _currentDialog = mutableStateListOf<DialogState>()

    /**
     * The currently visible editor dialog, or `null` when nothing is presented.
     */
    val currentDialog: DialogState? by derivedStateOf { _currentDialog.firstOrNull() }

    /**
     * Removes all queued dialogs of the given class.
     */
    fun <T : DialogState> removeDialogs(dialog: Class<T>) {
        // This matches the exact runtime class, so instances of subclasses of the given class stay
        // queued.
        _currentDialog.removeIf { it.javaClass == dialog }
    }

    /**
     * @param forceDismissOthers Dismiss all queued dialogs before adding this one.
     * @param forcePrioritize Put the dialog at the beginning of the queue so [currentDialog] will return that one.
     */
    fun show(
        dialog: DialogState,
        forceDismissOthers: Boolean = false,
        forcePrioritize: Boolean = false,
    ) {
        if (forceDismissOthers) {
            // Clearing first leaves the new dialog as the only entry.
            _currentDialog.clear()
        }
        if (forcePrioritize) {
            // The previously shown dialog moves to index 1 and shows again once this one is
            // removed.
            _currentDialog.add(0, dialog)
        } else {
            _currentDialog.add(dialog)
        }
    }

    /**
     * Removes the currently visible dialog, so next waiting dialog will be shown (if any).
     */
    fun removeLastDialog() {
        // This removes index 0, the visible dialog. It throws NoSuchElementException if the queue
        // is empty.
        _currentDialog.removeFirst()
    }
}
