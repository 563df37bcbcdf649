/*
 * Dispatches a UI event that asks the view model to check the ready-to-sell status for one index.
 */
package caldanor.fragment

import androidx.compose.runtime.State
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel
import kotlinx.coroutines.CoroutineScope

internal class CheckReadyToSellCoroutine(
    private val fragment: StickerListFragment,
    private val index: Int,
    private val uiState: State<StickerListViewModel.UiState>,
) {
        suspend fun invoke(scope: CoroutineScope) {
            // No check is dispatched while the fragment is not visible to the user or while the UI
            // state is still loading.
            if (!fragment.isVisibleToUser || uiState.value.isLoading) {
                return
            }
            fragment.listViewModel.dispatch(
                StickerListViewModel.UiEvent.CheckReadyToSellStatus(index)
            )
        }
}
