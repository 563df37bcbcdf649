/*
 * Shows a gallery's media buckets as a three-column grid on a black scaffold, under a top bar
 * whose one action closes the screen. Each cell draws the bucket's first item as a square
 * thumbnail above its name and item count, and tapping the thumbnail passes the bucket to the
 * caller. Each user path logs an analytics event first: opening on lifecycle start, closing, and
 * picking a bucket. The config's kind chooses each event through the three private mappers at the
 * end.
 */
package gallery.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Text
import androidx.compose.material.AppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.linecorp.caldanor.gallery.R
import com.linecorp.caldanor.gallery.model.GalleryConfig

import kotlinx.collections.immutable.ImmutableList

import androidx.compose.ui.res.painterResource

import androidx.compose.ui.graphics.Color

import app.theme.PaletteColors
import app.mediapicker.MediaListItem

import analytics2.AnalyticsEvent

import compose.extension.plus
import compose.extension.rippleClickable

import effect.LifecycleOnStartEffect

import caldanor.gallery.route.SelectPhotoAlbumRoute
import caldanor.gallery.route.SelectPhotoAndVideoAlbumRoute

import editor.ui.component.EditorTopBar

/**
 * Keeps no state of its own; the bucket list, both callbacks and the event sink all come from the
 * caller.
 */
@Composable
fun SelectBucketScreen(
    config: GalleryConfig,
    items: ImmutableList<MediaListItem.MediaBucket>,
    onItemClick: (MediaListItem.MediaBucket) -> Unit,
    onCloseClick: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier,
        topBar = {
            EditorTopBar(
                Modifier.fillMaxWidth(),
                stringResource(R.string.select_bucket_title),
                AppBarDefaults.ContentPadding,
                {
                    // weight(1f) takes the top bar row's spare width, and
                    // wrapContentWidth(Alignment.End) then puts the button at the right edge of
                    // that space. The close event is logged before onCloseClick runs, so it is
                    // sent even if the callback leaves the screen.
                    IconButton(
                        onClick = {
                            logEvent(closeEventFor(config))
                            onCloseClick()
                        },
                        modifier = Modifier
                            .weight(1f)
                            .wrapContentWidth(Alignment.End),
                    ) {
                        Icon(painter = painterResource(R.drawable.ic_close), contentDescription = null)
                    }
                },
            )
        },
        backgroundColor = Color.Black,
    ) { innerPadding ->
        // The grid consumes the scaffold insets and adds them to its own content padding
        val contentPadding = PaddingValues(horizontal = 16.dp, vertical = 24.dp).plus(innerPadding)
        // The three fixed columns share the width left after padding and gaps. For example, on a
        // 392 dp wide screen with no side insets, 392 − 2×16 padding − 2×16 gaps = 328 dp, so each
        // cell and its square thumbnail is about 109 dp wide.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.consumeWindowInsets(innerPadding),
            contentPadding = contentPadding,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // No key is given, so cells are tracked by their position in the list; the select
            // event is logged before the bucket is passed on.
            items(items) { item ->
                MediaBucketItem(
                    bucket = item,
                    onItemClick = { bucket ->
                        logEvent(selectEventFor(config))
                        onItemClick(bucket)
                    },
                )
            }
        }
        // Sits inside the scaffold content, and openEvent picks which open event is sent from
        // config.
        LifecycleOnStartEffect {
            logEvent(openEvent(config))
        }
    }
}

@Composable
private fun MediaBucketItem(
    bucket: MediaListItem.MediaBucket,
    onItemClick: (MediaListItem.MediaBucket) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // Only the thumbnail takes clicks; the name and count below it do not. The bucket's first
        // item stands in for the whole bucket. A grid cell's height is unbounded, so the square
        // thumbnail takes the cell's width as its height.
        MediaItemThumbnail(
            item = bucket.firstItem,
            modifier = Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(4.dp))
                .rippleClickable { onItemClick(bucket) }
        )
        val label = bucket.displayName
        // A long bucket name wraps to at most two centred lines and is then cut with an ellipsis.
        Text(
            text = label,
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxWidth(),
            color = Color.White,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        // Shows the raw item count in a dimmer colour; for example, a bucket of 12 items reads 12.
        Text(
            text = bucket.items.size.toString(),
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth(),
            color = PaletteColors.textSecondary,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
        )
    }
}

private fun openEvent(config: GalleryConfig): AnalyticsEvent {
    // The when has no else branch, so a new GalleryConfig subtype will not compile until all three
    // mappers get a branch for it.
    return when (config) {
        is GalleryConfig.ForAnimatedSticker -> SelectPhotoAndVideoAlbumRoute.viewEvent()
        is GalleryConfig.ForStaticSticker -> SelectPhotoAlbumRoute.viewEvent()
    }
}

/**
 * Animated-sticker configs log under the photo-and-video album route and static ones under the
 * photo-only route, the same split used for the open and select events.
 */
private fun closeEventFor(config: GalleryConfig): AnalyticsEvent {
    return when (config) {
        is GalleryConfig.ForAnimatedSticker -> SelectPhotoAndVideoAlbumRoute.SelectPhotoAndVideoAlbumGroup.SelectPhotoAndVideoAlbumActions.goBack()
        is GalleryConfig.ForStaticSticker -> SelectPhotoAlbumRoute.SelectPhotoAlbumGroup.SelectPhotoAlbumActions.goBack()
    }
}

/**
 * The same event is used for every bucket tap, so it does not say which bucket was chosen.
 */
private fun selectEventFor(config: GalleryConfig): AnalyticsEvent {
    return when (config) {
        is GalleryConfig.ForAnimatedSticker -> SelectPhotoAndVideoAlbumRoute.SelectPhotoAndVideoAlbumGroup.SelectPhotoAndVideoAlbumActions.openAlbums()
        is GalleryConfig.ForStaticSticker -> SelectPhotoAlbumRoute.SelectPhotoAlbumGroup.SelectPhotoAlbumActions.openAlbums()
    }
}
