package gallery.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.linecorp.caldanor.gallery.model.GalleryConfig

import app.mediapicker.MediaModels
import app.mediapicker.SelectionState

import compose.extension.plainClickable

/**
 * One cell of the gallery grid: an image can be
 * picked while the selection has room for it, a video only while nothing is selected. Images of a
 * multi-select picker show the selection circle with their number.
 */
@Composable
internal fun MediaListItemView(
    item: MediaModels.MediaItem,
    selectedMediaState: SelectionState,
    config: GalleryConfig,
    onItemClick: (MediaModels) -> Unit,
) {
    val canSelect = when (item) {
        is MediaModels.MediaItem.ImageItem ->
            selectedMediaState.canSelect(item, config.isReplaceMode(), config.maxItemCount)
        is MediaModels.MediaItem.VideoItem -> selectedMediaState.hasNoSelection
    }
    val showSelectionCircle = when (item) {
        is MediaModels.MediaItem.ImageItem -> config.isMultiSelect()
        is MediaModels.MediaItem.VideoItem -> false
    }
    MediaItem(
        item = item,
        modifier = Modifier
            .fillMaxWidth()
            .plainClickable(enabled = canSelect, onClick = { onItemClick(item) }),
        isSelected = canSelect,
        showSelectionCircle = showSelectionCircle,
        selectionNumber = selectedMediaState.getSelectionNumber(item),
    )
}
