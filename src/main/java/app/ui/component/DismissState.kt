/*
 * Holds visible and disabled flags as Compose state, so readers recompose when they change.
 * Visibility always starts false, and showOnEnter is only exposed. Once disabled, the state cannot
 * be enabled again and show has no effect. Each callback fires only on a real change.
 */
package app.ui.component

import androidx.compose.runtime.mutableStateOf

class DismissState(
    val showOnEnter: Boolean,
    private val initialDisabled: Boolean,
    private val onDisabled: () -> Unit,
    private val onDismissed: () -> Unit,
) {
    private val visibleState = mutableStateOf(false)
    private val disabledState = mutableStateOf(initialDisabled)

    private val isDisabled
        get() = disabledState.value

    val isVisible
        get() = visibleState.value

    private fun setDisabled(value: Boolean) {
        disabledState.value = value
    }

    private fun setVisible(value: Boolean) {
        visibleState.value = value
    }

    fun disable() {
        if (!isDisabled) {
            setDisabled(true)
            onDisabled()

            // Disabling an element that is showing hides it and also fires onDismissed.
            dismiss()
        }
    }

    fun dismiss() {
        if (isVisible) {
            setVisible(false)
            onDismissed()
        }
    }

    fun show() {
        if (!isDisabled) {
            setVisible(true)
        }
    }
}
