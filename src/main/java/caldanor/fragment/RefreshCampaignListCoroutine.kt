/*
 * Deletes the files stored under the group's id, then asks the view model to refresh the campaign
 * list.
 */
package caldanor.fragment

import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel
import s10.o0_2

internal class RefreshCampaignListCoroutine(
    private val fragment: StickerListFragment,
    private val group: LanviLio,
) {
        suspend fun invoke(scope: o0_2) {
            // The deletion runs before the refresh event is dispatched.
            fragment.fileManager.deleteFilesOf(group.id)
            fragment.listViewModel.dispatch(StickerListViewModel.UiEvent.RefreshCampaignList)
        }
}
