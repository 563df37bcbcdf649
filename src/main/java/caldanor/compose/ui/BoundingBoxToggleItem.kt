/*
 * Shows a debug row whose description is a remembered boolean, seeded from
 * shouldShowDetectedObjectBoundingBox. Clicks go to a SetBoundingBoxFlagAction that shares the
 * same preferences and MutableState, so the printed value follows whatever that action stores.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import app.sticker.component.DescriptionSettingItem
import compose.extension.rippleClickable
import app.prefs.AppPreferences

internal class BoundingBoxToggleItem(private val preferences: AppPreferences) : ComposableScopeFunction {

    @Composable
    override fun invoke(receiver: LazyItemScope) {
        Column(modifier = Modifier.fillMaxWidth()) {
            val isBoundingBoxEnabled = remember { mutableStateOf(preferences.shouldShowDetectedObjectBoundingBox) }
            val onClick = bindBoundingBoxToggle(isBoundingBoxEnabled)
            DescriptionSettingItem(
                title = "Toggle detected object bounding box display",
                description = isBoundingBoxEnabled.value.toString(),
                modifier = Modifier.rippleClickable(onClick = onClick)
            )
        }
    }

    /**
     * Remembered against preferences only. Because the state is remembered by the caller, this
     * single action stays attached to it across recompositions.
     */
    @Composable
    private fun bindBoundingBoxToggle(
        state: MutableState<Boolean>
    ): SetBoundingBoxFlagAction =
        remember(preferences) {
            SetBoundingBoxFlagAction(preferences, state)
        }
}
