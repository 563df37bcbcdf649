package editor.ui

import editor.ui.EditorState
import ui.tutorial.TutorialStateListener

/**
 * Wraps a listener's next call as an (EditorTutorial) -> Unit value.
 */
internal class NextTutorialStepRef(
    private val receiver: TutorialStateListener,
) : Function1<EditorState.EditorTutorial, Unit> {
    fun nextTutorialStep(p0: EditorState.EditorTutorial) {
        receiver.next(p0)
    }

    override fun invoke(p1: EditorState.EditorTutorial) {
        nextTutorialStep(p1)
    }
}
