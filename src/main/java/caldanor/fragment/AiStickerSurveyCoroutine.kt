/*
 * Shows the AI sticker survey alert when the supplied flag is true. It wires the dialog's two
 * callbacks back to the fragment: one opens the help page, and the other records in the view model
 * that the survey was shown.
 */
package caldanor.fragment

import androidx.compose.runtime.State
import app.stickerlist.StickerListAlertDialogState
import com.linecorp.caldanor.model.viewmodel.StickerListAlertDialog
import kotlinx.coroutines.CoroutineScope

internal class AiStickerSurveyCoroutine(
    private val dialogState: StickerListAlertDialogState,
    private val shouldShow: State<Boolean>,
    private val fragment: StickerListFragment,
) {
        suspend fun invoke(scope: CoroutineScope) {
            // The flag is read once per call. When it is false, no dialog is set, and the scope
            // argument is never used.
            if (!shouldShow.value) {
                return
            }
            dialogState.setAlertDialog(
                StickerListAlertDialog.AiStickerSurvey(
                    { fragment.openHelpPageOf() },
                    { fragment.listViewModel.setAiStickerSurveyDialogShown() },
                )
            )
        }
}
