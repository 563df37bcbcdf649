package editor.ui

import app.editor.EditorFocus
import ui.tutorial.TutorialStateListener

/**
 * Wraps a listener's onTutorialShown call as a (Tool) -> Unit value.
 */
internal class NextTutorialStepRef(
    private val receiver: TutorialStateListener,
) : Function1<EditorFocus.Tool, Unit> {
    fun nextTutorialStep(tool: EditorFocus.Tool) {
        receiver.onTutorialShown(tool)
    }

    override fun invoke(tool: EditorFocus.Tool) {
        nextTutorialStep(tool)
    }
}
