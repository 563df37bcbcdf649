/*
 * Re-enables the editor view model each time run is called.
 */
package com.linecorp.caldanor.editor.activity

internal class SuspendRefreshCoroutine(
    private val activity: EditorActivity,
) {
    fun run() = activity.getEditorViewModelOf().setEnabled(true)
}
