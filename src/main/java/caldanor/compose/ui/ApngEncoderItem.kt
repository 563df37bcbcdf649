/*
 * Builds the debug-list item with a single row that leads to the APNG encoder test page; calling
 * the instance with a LazyItemScope composes it.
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

class ApngEncoderItem(
    private val actions: DebugToolActions
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
            ) {
                // Remembering with actions as the key keeps one action object across
                // recompositions and builds a new one only when a different actions instance is
                // passed in.
                NavigationSettingItem(
                    "Show APNG Encoder Test page",
                    remember(actions) { ApngEncoderTestAction(actions) }
                )
            }
        }
    }
}
