/*
 * Keeps at most one alert dialog in Compose state, so composables that read getAlertDialog
 * recompose when setAlertDialog or clearAlertDialog changes it.
 */
package app.stickerlist

import androidx.compose.runtime.mutableStateOf
import com.linecorp.caldanor.model.viewmodel.StickerListAlertDialog

class StickerListAlertDialogState {
    /**
     * Null means no dialog is held, and both public setters write through updateAlertDialog.
     */
    private val alertDialogState = mutableStateOf<StickerListAlertDialog?>(null)

    fun clearAlertDialog() {
        updateAlertDialog(null)
    }

    private fun updateAlertDialog(dialog: StickerListAlertDialog?) {
        alertDialogState.value = dialog
    }

    fun getAlertDialog(): StickerListAlertDialog? {
        return alertDialogState.value
    }

    fun setAlertDialog(alertDialog: StickerListAlertDialog) {
        updateAlertDialog(alertDialog)
    }
}
