/*
 * Adapts a BrushState's closeTutorial call into a no-argument function value.
 */
package editor.ui

import app.editor.brush.BrushState

internal class CloseTutorialRef(
    private val receiver: BrushState,
) : Function0<Unit> {
    override fun invoke() {
        receiver.closeTutorial()
    }
}
