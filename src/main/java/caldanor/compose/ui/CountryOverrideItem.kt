/*
 * Renders a debug row that prints a remembered boolean, seeded from
 * shouldForceInferredUserCounterBeJapanForDebug. A click runs a RestartPromptAction built from the
 * preferences, that state and the current Android Context. The Context comes from LocalContext, so
 * it must be read inside composition before being handed to the action.
 */
package caldanor.compose.ui

import android.content.Context

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import app.sticker.component.DescriptionSettingItem
import compose.extension.rippleClickable
import app.prefs.AppPreferences

internal class CountryOverrideItem(private val preferences: AppPreferences) : ComposableScopeFunction {

    @Composable
    override fun invoke(receiver: LazyItemScope) {
        Column(modifier = Modifier.fillMaxWidth()) {
            val shouldOverrideCountryToJapan = remember { mutableStateOf(preferences.shouldForceInferredUserCounterBeJapanForDebug) }
            val context = LocalContext.current
            val onClick = bindCountryOverrideToggle(shouldOverrideCountryToJapan, context)
            DescriptionSettingItem(
                title = "Force inferred user country be Japan",
                description = shouldOverrideCountryToJapan.value.toString(),
                modifier = Modifier.rippleClickable(onClick = onClick)
            )
        }
    }

    /**
     * Keyed on both preferences and context, so a fresh action is built whenever either instance
     * differs. The state argument is not a key because its remembered identity does not change.
     */
    @Composable
    private fun bindCountryOverrideToggle(
        state: MutableState<Boolean>,
        context: Context
    ): RestartPromptAction =
        remember(preferences, context) {
            RestartPromptAction(preferences, state, context)
        }
}
