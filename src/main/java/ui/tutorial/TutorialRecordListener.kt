/*
 * Callback for when a panel's record tutorial is shown or dismissed, skipped or not.
 */
package ui.tutorial

import app.editor.EditorFocus

interface TutorialRecordListener {
    fun onRecordShown(currentTutorial: EditorFocus.Panel)
    fun onRecordDismissed(currentTutorial: EditorFocus.Panel, isSkipped: Boolean)
}
