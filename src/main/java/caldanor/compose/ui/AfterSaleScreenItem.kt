/*
 * Renders a single debug row in a lazy list. Its description is the text form of a boolean seeded
 * from displayAppReviewDebugNotification. Clicking the row runs a SetOaShownAction that holds the
 * same preferences and the same state object, so the row shows whatever that action writes into
 * the state. The LazyItemScope receiver is not used.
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

internal class AfterSaleScreenItem(private val preferences: AppPreferences) : ComposableScopeFunction {

    @Composable
    override fun invoke(receiver: LazyItemScope) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Read once when this item first composes. The title mentions the after sale screen,
            // but the state comes from displayAppReviewDebugNotification.
            val isAfterSaleScreenDebugEnabled = remember { mutableStateOf(preferences.displayAppReviewDebugNotification) }
            val onClick = bindAfterSaleScreenToggle(isAfterSaleScreenDebugEnabled)
            DescriptionSettingItem(
                title = "Show after sale screen of free sticker package",
                description = isAfterSaleScreenDebugEnabled.value.toString(),
                modifier = Modifier.rippleClickable(onClick = onClick)
            )
        }
    }

    /**
     * Keyed only on preferences. The state passed in is itself remembered and keeps its identity,
     * so one action instance serves every recomposition and is rebuilt only when the preferences
     * object changes.
     */
    @Composable
    private fun bindAfterSaleScreenToggle(
        toggleState: MutableState<Boolean>,
    ): SetOaShownAction =
        remember(preferences) {
            SetOaShownAction(preferences, toggleState)
        }
}
