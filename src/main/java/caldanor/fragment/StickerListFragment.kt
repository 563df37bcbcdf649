package caldanor.fragment

import androidx.compose.material.SnackbarHostState
import androidx.fragment.app.Fragment
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.diffCampaignFrameWith
import com.linecorp.caldanor.model.isImageExist
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel
import kotlin.jvm.internal.Ref
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StickerListFragment : Fragment() {

    private val imageState = SnackbarHostState()

    /**
     * The previous group lives in a Ref the caller owns, so it persists across emissions.
     */
    private class LanviLioChangeCollector(
        private val lastGroup: Ref.ObjectRef<LanviLio>,
        private val scope: CoroutineScope,
        private val fragment: StickerListFragment,
    ) : FlowCollector<LanviLio> {
        override suspend fun emit(value: LanviLio) {
            onLanviLioChanged(value)
        }

        // Shows a snackbar when the campaign frame differs from the previously received group
        private fun onLanviLioChanged(
            lanviLio: LanviLio,
        ) = lastGroup.element?.diffCampaignFrameWith(lanviLio)?.messageStringRes?.let { toAlert ->
            scope.launch {
                // Launched in scope because showSnackbar suspends until dismissed; emit returns
                // without waiting and later groups keep flowing.
                fragment.imageState.showSnackbar(fragment.getString(toAlert))
            }
        }.also {
            // Runs whether or not a snackbar was launched, so each group is compared with the one
            // just before it. The first group has nothing to compare against, so it never alerts
            // and only seeds the reference.
            lastGroup.element = lanviLio
        }
    }
    
    private class ExistingStickerCounter(
        private val pair: Pair<StickerListViewModel.Event, List<StickerImage>>,
    ) {
        /**
         * pair の画像リストのうち、画像が存在する sticker の個数を取得します
         */
        suspend fun count(): Int = withContext(Dispatchers.Default) {
            // Image existence is checked on Dispatchers.Default, off the collecting thread. For
            // example, 5 images with 3 present gives 3.
            pair.second.count { isImageExist(it) }
        }
    }
    
    private class MappedEventFlow(
        private val upstream: Flow<Pair<StickerListViewModel.Event, List<StickerImage>>>
    ) : Flow<Triple<StickerListViewModel.Event, PersistentList<StickerImage>, Int>> {
        override suspend fun collect(
            collector: FlowCollector<Triple<StickerListViewModel.Event, PersistentList<StickerImage>, Int>>
        ) {
            // pair で渡された画像リストに、存在する画像の個数を付与して triple にします
            upstream.collect(MappedEventCollector(collector))
        }
    }
    
    private class MappedEventCollector(
        private val upstreamCollector: FlowCollector<Triple<StickerListViewModel.Event, PersistentList<StickerImage>, Int>>,
    ) : FlowCollector<Pair<StickerListViewModel.Event, List<StickerImage>>> {
        override suspend fun emit(value: Pair<StickerListViewModel.Event, List<StickerImage>>) {
            // The count is computed before emitting, so downstream receives the event, a
            // persistent copy of the list and its count together, e.g. (event, list of 5, 3).
            val count = ExistingStickerCounter(value).count()
            upstreamCollector.emit(Triple(value.first, value.second.toPersistentList(), count))
        }
    }
}
