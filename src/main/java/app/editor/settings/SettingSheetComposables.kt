/*
 * Holds fixed composable content for previewing the settings sheet. The click handlers do nothing,
 * so preview options can be tapped without side effects.
 */
package app.editor.settings

import androidx.compose.runtime.Composable
import layout.ButtonScope

internal object SettingSheetComposables {
    private fun unselectedClick() = Unit
    private fun selectedClick() = Unit
    private fun disabledClick() = Unit

    /**
     * These slot lambdas render nothing and serve as empty placeholders.
     */
    val emptyPreviewLambda: @Composable ButtonScope.() -> Unit = {}

    val emptyBodyLambda: @Composable ButtonScope.() -> Unit = {}

    // Preview of the three option states: unselected, selected and disabled
    private val optionSetLambda: @Composable ButtonScope.() -> Unit = {
        showSettingOption(
            title = "Unselected",
            onClick = { unselectedClick() },
            isSelected = false,
        )
        showSettingOption(
            title = "Selected",
            onClick = { selectedClick() },
            isSelected = true,
        )
        showSettingOption(
            title = "Disabled",
            onClick = { disabledClick() },
            isSelected = false,
            isEnabled = false,
        )
    }
}
