/*
 * Callback contract for entering, exiting, dismissing, and transitioning from an EditorFocus.
 */
package editor.ui

import app.editor.EditorFocus

interface TutorialStateHandler {
    fun onTransition(fromState: EditorFocus)

    fun onEnter()

    fun onExit()

    fun onDismiss()
}
