package caldanor.compose.ui

import app.camera.DebugToolActions
import app.camera.TutorialResetType

/**
 * Callable as () -> Unit; resets the animated sticker editor tooltips.
 */
internal class ResetAnimatedStickerTooltipsAction(private val actions: DebugToolActions) : () -> Unit {
    fun resetAnimatedStickerTooltips() {
        actions.resetTutorials(TutorialResetType.AnimatedStickerEditor)
    }

    override fun invoke() = resetAnimatedStickerTooltips()
}
