/*
 * Keeps one on/off flag in Compose state that starts off, so Compose readers of isEnabled
 * recompose when setEnabled changes it.
 */
package app.editor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class EditorFlag {
    private val enabledState: MutableState<Boolean> = mutableStateOf(false)

    fun isEnabled(): Boolean = enabledState.value

    fun setEnabled(enabled: Boolean) {
        enabledState.value = enabled
    }
}
