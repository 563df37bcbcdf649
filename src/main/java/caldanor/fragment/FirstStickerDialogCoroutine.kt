/*
 * Shows the first-sticker alert when the supplied flag is true. The dialog's only callback resets
 * the view model's shouldNotifyFirstStickerCreated to false.
 */
package caldanor.fragment

import androidx.compose.runtime.State
import app.stickerlist.StickerListAlertDialogState
import com.linecorp.caldanor.model.viewmodel.StickerListAlertDialog
import kotlinx.coroutines.CoroutineScope

internal class FirstStickerDialogCoroutine(
    private val dialogState: StickerListAlertDialogState,
    private val shouldNotify: State<Boolean>,
    private val fragment: StickerListFragment,
) {
        suspend fun invoke(scope: CoroutineScope) {
            if (!shouldNotify.value) {
                return
            }
            dialogState.setAlertDialog(
                StickerListAlertDialog.FirstSticker {
                    // The reset happens only when the dialog invokes this callback, not when the
                    // dialog is set.
                    fragment.listViewModel.shouldNotifyFirstStickerCreated.value = false
                }
            )
        }
}
