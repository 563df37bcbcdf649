package editor.ui

import app.editor.EditorFocus
import ui.tutorial.TutorialStateListener

/**
 * Wraps a listener's onTutorialShown call as a (Tool) -> Unit value.
 */
internal class NextTutorialStepRef(
    private val receiver: TutorialStateListener,
) : Function1<EditorFocus.Tool, Unit> {
    fun nextTutorialStep(p0: EditorFocus.Tool) {
        receiver.onTutorialShown(p0)
    }

    override fun invoke(p1: EditorFocus.Tool) {
        nextTutorialStep(p1)
    }
}
