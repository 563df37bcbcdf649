/*
 * Shows a horizontally scrolling strip of media source tiles under a small header line.
 * GalleryMediaSourceRow lays out the header and a LazyRow, and hands each entry to
 * MediaSourceItem, which draws it by kind and takes its label from displayName. Taps are passed
 * back unchanged through onItemClick, and the header's tap goes to onPlaceholderClick. One
 * remembered LazyListState is shared between the LazyRow and a LaunchedEffect, which scrolls
 * toward the selected bucket whenever the selection or the list contents change.
 */
package gallery.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.camera.FeatureFlags
import app.mediapicker.MediaListItem
import app.mediapicker.containsBucket
import app.theme.PaletteColors

import com.linecorp.caldanor.gallery.R

import compose.extension.rippleClickable

import editor.ui.component.EditorShimmerEffectItem as LoadingPlaceholder

import designsystem.R as DesignR

/**
 * Every tile gets the same selectedId and enabled flag, so at most the bucket tiles whose bucketId
 * equals selectedId are drawn as checked.
 */
@Composable
fun GalleryMediaSourceRow(
    items: SnapshotStateList<MediaListItem>,
    onItemClick: (MediaListItem) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    selectedId: Long? = null,
    onPlaceholderClick: (() -> Unit)? = null,
    autoScroll: Boolean = true,
) {
    // The LazyRow below scrolls with this state, and the effect at the end of the function reads
    // and moves it.
    val listState: LazyListState = rememberLazyListState()
    Column(modifier = modifier.fillMaxWidth().padding(top = 16.dp)) {
        // The tappable header needs both conditions: items.containsBucket() must return true and a
        // handler must be given. Otherwise only the blank line in the else branch is shown.
        if (items.containsBucket() && onPlaceholderClick != null) {
            // The whole row is the click target, and it is pushed to the end edge of the Column by
            // align(Alignment.End).
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier =
                    Modifier
                        .padding(end = 16.dp, bottom = 8.dp)
                        .align(Alignment.End)
                        .rippleClickable(onClick = onPlaceholderClick),
            ) {
                Text(
                    text = stringResource(R.string.contents_pick_drop_here),
                    color = Color.White,
                    fontSize = 13.sp,
                )
                Icon(
                    painter = painterResource(R.drawable.ic_header_action),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color.White,
                )
            }
        } else {
            // Holds a line of 13sp text with the same padding as the header, so the tiles keep
            // about the same vertical offset whether or not the header is shown.
            Text(
                text = "",
                modifier = Modifier.padding(end = 16.dp, bottom = 8.dp),
                color = Color.White,
                fontSize = 13.sp,
            )
        }
        // Each tile is 72dp wide with 8dp gaps and 16dp padding at both ends.
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp),
        ) {
            // Because of the width and aspectRatio(1f), each tile's image area is a 72dp by 72dp
            // square.
            items(items) { item ->
                MediaSourceItem(item, onItemClick, Modifier.width(72.dp), enabled, selectedId)
            }
        }
    }
    // items.toList() copies the snapshot list during composition, so the effect restarts when an
    // element is added, removed or replaced, not only when selectedId changes.
    LaunchedEffect(selectedId, items.toList()) {
        if (!autoScroll) {
            return@LaunchedEffect
        }
        // This gives -1 when no bucket matches, and then the list is left where it is.
        val foundIndex: Int =
            items.indexOfFirst { it is MediaListItem.MediaBucket && it.bucketId == selectedId }
        // For example, index 5 scrolls to index 3, while index 1 gives -1, which is raised to 0.
        if (foundIndex >= 0) {
            // Keep up to two items visible before the selected bucket.
            listState.scrollToItem((foundIndex - 2).coerceAtLeast(0))
        }
    }
}

/**
 * One tile of the media sources with its label: an action (faded while not [enabled]), a bucket
 * (checked when it is [selectedId]) or a loading placeholder.
 */
@Composable
internal fun MediaSourceItem(
    item: MediaListItem,
    onItemClick: (MediaListItem) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    selectedId: Long? = null,
) {
    // Only action tiles are faded while disabled, and the fade covers the label as well as the
    // image. Bucket and placeholder tiles look the same whatever the value of enabled.
    val itemModifier: Modifier =
        modifier
            .then(
                if (item is MediaListItem.MediaAction && !enabled) {
                    Modifier.alpha(0.3f)
                } else {
                    Modifier
                },
            )
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = itemModifier,
    ) {
        when (item) {
            is MediaListItem.MediaAction -> {
                // This click handler honours enabled, so a disabled action tile ignores taps as
                // well as being faded.
                Box(
                    modifier =
                        Modifier
                            .aspectRatio(1f)
                            .background(
                                color = PaletteColors.background,
                                shape = RoundedCornerShape(4.dp),
                            )
                            .rippleClickable(enabled = enabled, onClick = { onItemClick(item) }),
                ) {
                    Image(
                        painter = painterResource(item.item.spacing),
                        contentDescription = null,
                        modifier =
                            Modifier
                                .size(32.dp)
                                .align(Alignment.Center),
                    )
                    // The badge sits in the top end corner, on top of the 32dp icon in the centre.
                    if (item.isNew) {
                        Image(
                            painter = painterResource(DesignR.drawable.ic_primary_recent),
                            contentDescription = null,
                            modifier =
                                Modifier
                                    .size(20.dp)
                                    .align(Alignment.TopEnd),
                        )
                    }
                }
            }

            is MediaListItem.MediaBucket -> {
                // The null check means a null selectedId never marks any bucket as selected.
                val isSelected: Boolean = selectedId != null && item.bucketId == selectedId
                Box(
                    modifier = Modifier.aspectRatio(1f),
                ) {
                    // The bucket's click handler ignores enabled, so bucket tiles stay tappable
                    // even when the row is disabled.
                    MediaItemThumbnail(
                        item = item.firstItem,
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(4.dp))
                                .rippleClickable(onClick = { onItemClick(item) })
                                .graphicsLayer {
                                    // Only the thumbnail is faded. The check icon is
                                    // drawn outside the thumbnail and stays fully opaque.
                                    alpha = if (isSelected) 0.7f else 1f
                                },
                    )
                    if (isSelected) {
                        // It is drawn after the thumbnail inside the same Box, so it appears on
                        // top of it.
                        Icon(
                            painter = painterResource(R.drawable.ic_moon_checkbox_fill_1_s),
                            contentDescription = null,
                            modifier =
                                Modifier
                                    .size(32.dp)
                                    .align(Alignment.Center),
                        )
                    }
                }
            }

            // A placeholder has no click handler, so it cannot be tapped.
            MediaListItem.PlaceholderAction -> {
                LoadingPlaceholder(modifier = Modifier.aspectRatio(1f))
            }
        }
        // displayName returns null for placeholder tiles, so they show a shimmer bar in place of
        // their label.
        val text = item.displayName()
        if (text == null) {
            // The 11dp height is close to the 11sp label it stands in for, and the 50dp corner
            // radius rounds its ends fully.
            LoadingPlaceholder(
                modifier =
                    Modifier
                        .padding(top = 8.dp)
                        .fillMaxWidth()
                        .height(11.dp),
                shape = RoundedCornerShape(50.dp),
            )
        } else {
            // With the large font flag, minLines and maxLines are both 2, so every label takes two
            // lines and longer names end in an ellipsis. That keeps the tiles level. Without the
            // flag, labels take one line.
            Text(
                text = text,
                modifier = Modifier.padding(top = 8.dp).fillMaxWidth(),
                color = Color.White,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                lineHeight = 15.4.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (FeatureFlags.MediaSourceLargeFont) 2 else 1,
                minLines = if (FeatureFlags.MediaSourceLargeFont) 2 else 1,
            )
        }
    }
}

/**
 * This is a Composable because the action label is loaded with stringResource. The when must cover
 * every kind of item, because it is used as an expression.
 */
@Composable
private fun MediaListItem.displayName(): String? {
    return when (this) {
        is MediaListItem.MediaAction -> stringResource(item.spanCount)
        is MediaListItem.MediaBucket -> displayName
        MediaListItem.PlaceholderAction -> null
    }
}
