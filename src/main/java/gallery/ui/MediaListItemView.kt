package gallery.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.mediapicker.MediaListItem
import app.mediapicker.MediaModels
import app.mediapicker.SelectionState
import app.theme.PaletteColors

import com.linecorp.caldanor.gallery.R
import com.linecorp.caldanor.gallery.model.GalleryConfig

import compose.extension.plainClickable
import compose.extension.rippleClickable

import editor.ui.component.EditorShimmerEffectItem

/**
 * The media sources of the landscape layout's left panel, two to a row: action tiles, buckets
 * (the selected one checked) and loading placeholders. Action tiles are dimmed and take no taps
 * while [showMediaActions] is false.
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
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = if (item is MediaListItem.MediaAction && !showMediaActions) Modifier.alpha(0.3f) else Modifier,
            ) {
                val tileModifier = Modifier.aspectRatio(1f).clip(RoundedCornerShape(4.dp))
                when (item) {
                    is MediaListItem.MediaAction -> Box(
                        modifier = tileModifier
                            .background(PaletteColors.background)
                            .rippleClickable(enabled = showMediaActions, onClick = { onItemClick(item) }),
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(painterResource(item.item.spacing), null, Modifier.size(32.dp))
                    }

                    is MediaListItem.MediaBucket -> Box(modifier = tileModifier) {
                        MediaItemThumbnail(
                            item = item.firstItem,
                            modifier = Modifier.rippleClickable(onClick = { onItemClick(item) }),
                        )
                        if (item.bucketId == selectedBucketId) {
                            Image(
                                painterResource(R.drawable.ic_moon_checkbox_fill_1_s),
                                null,
                                Modifier.size(32.dp).align(Alignment.Center),
                            )
                        }
                    }

                    MediaListItem.PlaceholderAction -> EditorShimmerEffectItem(modifier = tileModifier)
                }
                val label = when (item) {
                    is MediaListItem.MediaAction -> stringResource(item.item.spanCount)
                    is MediaListItem.MediaBucket -> item.displayName
                    MediaListItem.PlaceholderAction -> ""
                }
                Text(
                    text = label,
                    modifier = Modifier.padding(top = 8.dp).fillMaxWidth(),
                    color = Color.White,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}
