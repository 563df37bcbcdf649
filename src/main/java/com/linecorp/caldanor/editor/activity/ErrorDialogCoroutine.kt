/*
 * After a category reload, shows an error dialog if the current overlay no longer exists; every
 * other effect is ignored.
 */
package com.linecorp.caldanor.editor.activity

import obdenex.viewmodel.ObdeNexViewModel

internal suspend fun errorDialogCoroutine(effect: ObdeNexViewModel.Effect, activity: EditorActivity) {
    when (effect) {
        is ObdeNexViewModel.Effect.CategoryReloaded -> {
            if (activity.editorProjectController.checkIfCurrentOverlayNonExists()) {
                activity.editorDialogHelper.showErrorDialog()
            }
        }
        else -> {}
    }
}
