package caldanor.compose.ui

import app.camera.DebugToolActions
import app.camera.TutorialResetType

/**
 * Callable as () -> Unit; opens the editor in animated sticker mode.
 */
internal class OpenAnimatedEditorAction(private val actions: DebugToolActions) : () -> Unit {
    fun openEditor() {
        actions.resetTutorials(TutorialResetType.AnimatedStickerEditor)
    }

    override fun invoke() = openEditor()
}
