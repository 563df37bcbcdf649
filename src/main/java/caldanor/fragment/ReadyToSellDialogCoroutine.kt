/*
 * Shows the ready-to-sell alert only when the view model's dialog state is Showing, and wires its
 * three callbacks. Publishing logs a request event and then dispatches AttemptToPublish, while
 * cancelling logs a close event. Dismissing writes Dismissed, carrying the dialog's checkAgain
 * value, back into the view model's readyToSellDialogState.
 */
package caldanor.fragment

import androidx.compose.runtime.State
import app.stickerlist.StickerListAlertDialogState
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.StickerListAlertDialog
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel
import kotlinx.coroutines.CoroutineScope
import app.screen.StickerFolderScreen.SelectRequestDialog.SelectRequestDialogEvents

internal class ReadyToSellDialogCoroutine(
    private val dialogState: StickerListAlertDialogState,
    private val group: LanviLio,
    private val readyToSellState: State<StickerListViewModel.ReadyToSellDialogState>,
    private val fragment: StickerListFragment,
    private val type: StickerType,
) {
        suspend fun invoke(scope: CoroutineScope) {
            // The state is read once into a local, so the type check applies to that snapshot. Any
            // other state, such as Dismissed, shows nothing.
            val sellState = readyToSellState.value
            if (sellState !is StickerListViewModel.ReadyToSellDialogState.Showing) {
                return
            }
            dialogState.setAlertDialog(
                StickerListAlertDialog.ReadyToSell(
                    stickerType = group.stickerType,
                    onPublishClick = {
                        fragment.trackingUtil.logEvent(SelectRequestDialogEvents.requestEvent(type))
                        fragment.listViewModel.dispatch(StickerListViewModel.UiEvent.AttemptToPublish)
                    },
                    onCancelClick = {
                        fragment.trackingUtil.logEvent(SelectRequestDialogEvents.closeEvent(type))
                    },
                    onDismiss = { checkAgain ->
                        fragment.listViewModel.readyToSellDialogState.value =
                            StickerListViewModel.ReadyToSellDialogState.Dismissed(checkAgain)
                    },
                )
            )
        }

}
