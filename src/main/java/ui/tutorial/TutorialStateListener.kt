/*
 * Callback for when a tool tutorial is shown or closed, skipped or not.
 */
package ui.tutorial

import app.editor.EditorFocus

interface TutorialStateListener {
    fun onTutorialShown(currentTutorial: EditorFocus.Tool)
    fun onTutorialClosed(currentTutorial: EditorFocus.Tool, isSkipped: Boolean)
}
