/*
 * Tracks loading of a category-to-list map as Idle, Loading or Loaded. Loaded keeps its selection,
 * new-frame flag and lists in Compose state, so readers recompose when these change.
 */
package lanmetec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import com.linecorp.caldanor.model.ObdeNex
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentMapOf

sealed class ObdeNexListState {
    object Idle : ObdeNexListState()

    object Loading : ObdeNexListState()

    class Loaded(
        val decoFramesCategoryMap: PersistentMap<ObdeNexCategoryState, SnapshotStateList<ObdeNex>> = persistentMapOf()
    ) : ObdeNexListState() {

        /**
         * Built once at construction from DownloadObdeNex entries only, keeping the first item for
         * each id. Later changes to the map's lists are not copied here, except through
         * replaceFrame.
         */
        val allFrames = decoFramesCategoryMap.entries
            .filter {
                it.key is ObdeNexCategoryState.DownloadObdeNex
            }
            .flatMap { it.value }
            .distinctBy { it.id }
            .toMutableStateList()

        private val selectedCategoryState: MutableState<ObdeNexCategoryState?> = mutableStateOf(null)
        var selectedCategory: ObdeNexCategoryState?
            get() = selectedCategoryState.value
            set(value) {
                selectedCategoryState.value = value
            }

        /**
         * Starts true when the map has no NoDownload entry or when that entry's list is empty.
         */
        private val hasNewFrameState: MutableState<Boolean> =
            mutableStateOf(decoFramesCategoryMap[ObdeNexCategoryState.NoDownload].isNullOrEmpty())
        var hasNewFrame: Boolean
            get() = hasNewFrameState.value
            set(value) {
                hasNewFrameState.value = value
            }

        /**
         * Replaces the item with the same id in every category list that holds it and in
         * allFrames, so an item shared by two categories updates in both. An unknown id changes
         * nothing.
         */
        fun replaceFrame(newObdeNex: ObdeNex) {
            for ((_, frames) in decoFramesCategoryMap) {
                val index = frames.indexOfFirst { it.id == newObdeNex.id }
                if (index >= 0) frames[index] = newObdeNex
            }
            val allFrameIndex = allFrames.indexOfFirst { it.id == newObdeNex.id }
            if (allFrameIndex >= 0) allFrames[allFrameIndex] = newObdeNex
        }
    }
}
