/*
 * Renders one lazy-list item that groups six navigation rows of editor debug tools. Each row gets
 * its own action object built from the shared DebugToolActions. Calling the instance with a
 * LazyItemScope composes the whole group in the order written.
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

class DebugEditorItems(
    private val actions: DebugToolActions
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // The column stacks the rows vertically and stretches the group across the full width
            // of the item.
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
            ) {
                // Every row follows this pattern: its action is remembered with actions as the
                // key. Recompositions therefore reuse the same object, and a fresh one is made
                // only when a different actions instance arrives.
                NavigationSettingItem(
                    "Pick video to open editor",
                    remember(actions) { PickVideoToEditorAction(actions) }
                )
                NavigationSettingItem(
                    "Import Project to open editor",
                    remember(actions) { ImportProjectToEditorAction(actions) }
                )
                NavigationSettingItem(
                    "Open static custom gallery",
                    remember(actions) { OpenStaticGalleryAction(actions) }
                )
                NavigationSettingItem(
                    "Reset animated sticker editor tooltips",
                    remember(actions) { ResetAnimatedStickerTooltipsAction(actions) }
                )
                NavigationSettingItem(
                    "Delete all downloaded decoframes",
                    remember(actions) { DeleteAllDownloadedDecoFramesFunction(actions) }
                )
                NavigationSettingItem(
                    "Delete obdenex history",
                    remember(actions) { DeleteObdeNexUsageFunction(actions) }
                )
            }
        }
    }
}
