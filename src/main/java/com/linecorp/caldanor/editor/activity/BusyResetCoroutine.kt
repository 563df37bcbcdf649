/*
 * When redo is available, shows a Confirm dialog state through the snackbar helper; that state's
 * callback turns the show-busy-state preference off.
 */
package com.linecorp.caldanor.editor.activity

import app.dialog.EditorTopDialogState
import dialog.show

internal suspend fun busyResetCoroutine(activity: EditorActivity) {
    // Nothing is shown when there is nothing to redo.
    if (activity.editorProjectController.canRedo()) {
        activity.snackbarHelper.show(
            EditorTopDialogState.Confirm {
                hideBusyState(activity)
            }
        )
    }
}

private fun hideBusyState(activity: EditorActivity) {
    activity.userPreferences.setShowBusyState(false)
}
