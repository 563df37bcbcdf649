package ui.tutorial

import app.editor.BrushState

/**
 * Same shape as TutorialStateListener, but keyed by panel instead of tool.
 */
interface TutorialRecordListener {
    fun onRecordShown(currentTutorial: BrushState.Panel)
    fun onRecordDismissed(currentTutorial: BrushState.Panel, isSkipped: Boolean)
}
