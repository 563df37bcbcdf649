/*
 * Holds the current sticker error in Compose state, so composables that read getError recompose
 * when setError or clearError replaces it.
 */
package app.ui.component

import androidx.compose.runtime.mutableStateOf

import sticker.error.StickerException

class ErrorStateHolder {
    private val error = mutableStateOf<StickerException?>(null)

    fun setError(error: StickerException) {
        updateError(error)
    }

    fun clearError() {
        updateError(null)
    }

    fun getError(): StickerException? = error.value

    private fun updateError(e: StickerException?) {
        error.value = e
    }
}
