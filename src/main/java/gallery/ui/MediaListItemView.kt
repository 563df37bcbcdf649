package gallery.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.mediapicker.MediaListItem

/**
 * The media sources of the landscape layout's left panel, two to a row, in the tiles of
 * [GalleryMediaSourceRow]. Action tiles are dimmed and take no taps while [showMediaActions] is false.
 */
@Composable
internal fun GalleryMediaSourceGrid(
    items: SnapshotStateList<MediaListItem>,
    onItemClick: (MediaListItem) -> Unit,
    showMediaActions: Boolean = true,
    selectedBucketId: Long? = null,
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(items) { item ->
            MediaSourceItem(item, onItemClick, enabled = showMediaActions, selectedId = selectedBucketId)
        }
    }
}
