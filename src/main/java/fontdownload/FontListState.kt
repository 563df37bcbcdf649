/*
 * Describes the font list as loading, failed with a throwable, or loaded as an observable snapshot
 * list of item states.
 */
package fontdownload

import androidx.compose.runtime.snapshots.SnapshotStateList

sealed class FontListState {
    object Loading : FontListState()

    data class Success(val downloadFontUiStateList: SnapshotStateList<DownloadFontItemUiState>) : FontListState()

    data class Error(val throwable: Throwable) : FontListState()
}
