package caldanor.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.camera.DebugToolActions
import app.sticker.component.NavigationSettingItem

class FeatureFlagSection(
    private val actions: DebugToolActions
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Remembered per actions, so recompositions reuse one handler and a different
            // actions object gets a new one.
            NavigationSettingItem(
                text = "Open Feature Flag",
                onClick = remember(actions) { OpenFeatureFlagSettingsFunction(actions) }
            )
        }
    }
}
