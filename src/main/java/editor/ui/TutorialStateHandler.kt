package editor.ui

import editor.ui.EditorState

interface TutorialStateHandler {
    /**
     * Receives the state being left, not the one entered.
     */
    fun onTransition(fromState: EditorState)

    fun onEnter()

    fun onExit()

    fun onDismiss()
}
