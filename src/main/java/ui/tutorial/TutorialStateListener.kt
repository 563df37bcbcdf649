package ui.tutorial

import app.editor.BrushState

/**
 * Events are keyed by tool; isSkipped separates a skip from other closes.
 */
interface TutorialStateListener {
    fun onTutorialShown(currentTutorial: BrushState.Tool)
    fun onTutorialClosed(currentTutorial: BrushState.Tool, isSkipped: Boolean)
}
