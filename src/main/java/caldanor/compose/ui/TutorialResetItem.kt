/*
 * Renders two navigation rows in a debug list, labelled as resetting every tutorial and as
 * resetting only the free download tutorial popup. Each row gets its own action object, and both
 * are built from the one DebugToolActions the item was constructed with.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import app.sticker.component.NavigationSettingItem
import app.camera.DebugToolActions

internal class TutorialResetItem(private val actions: DebugToolActions) : ComposableScopeFunction {
    @Composable
    override fun invoke(receiver: LazyItemScope) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Each action is remembered with actions as its key, so both rows keep stable
            // click handlers across recompositions.
            val onLineClick = bindResetAllTutorials(actions)
            // Rows appear in the Column in call order, so the reset-all row sits above the
            // free-download row.
            NavigationSettingItem(text = "Reset all tutorials", onClick = onLineClick)

            val onFreeClick = bindResetFreeDownloadTutorial(actions)
            NavigationSettingItem(
                text = "Reset top tutorial popup - Only free download tutorial",
                onClick = onFreeClick
            )
        }
    }

    @Composable
    private fun bindResetAllTutorials(actions: DebugToolActions): ResetAllTutorialsAction =
        remember(actions) {
            ResetAllTutorialsAction(actions)
        }

    /**
     * The actions parameter shadows the constructor property of the same name. invoke passes that
     * property in, so both refer to the same object.
     */
    @Composable
    private fun bindResetFreeDownloadTutorial(actions: DebugToolActions): ResetFreeDownloadTutorialAction =
        remember(actions) {
            ResetFreeDownloadTutorialAction(actions)
        }
}
