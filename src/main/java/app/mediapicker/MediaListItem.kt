/*
 * Defines the kinds of entries the picker list can show: a placeholder, an action that wraps a
 * grid span with a new flag, and a bucket that groups media items under an id and a display name.
 * A bucket computes its first item and its emptiness once, when it is built, from its persistent
 * list. The companion builds three buckets that have no real album behind them. Each gets a fixed
 * reserved id and a name read from the given Context's string resources.
 */
package app.mediapicker

import android.content.Context
import com.linecorp.caldanor.gallery.R
import kotlinx.collections.immutable.PersistentList
import app.mediapicker.MediaModels.GridSpan
import app.mediapicker.MediaModels.MediaItem
import app.mediapicker.MediaModels.MediaItem.ImageItem as Images
import app.mediapicker.MediaModels.MediaItem.VideoItem as Video

sealed interface MediaListItem {
    /**
     * A single shared instance, so every placeholder entry is equal to every other.
     */
    object PlaceholderAction : MediaListItem
    /**
     * As a data class, two actions with the same span and the same flag compare equal.
     */
    data class MediaAction(
        val item: GridSpan,
        val isNew: Boolean = false,
    ) : MediaListItem

    data class MediaBucket(
        val bucketId: Long,
        val displayName: String,
        val items: PersistentList<MediaItem>,
    ) : MediaListItem {
        /**
         * Set once in the constructor, and the list is persistent, so this value cannot go out of
         * date; it is null when the bucket has no items.
         */
        val firstItem = items.firstOrNull()
        val isEmpty = items.isEmpty()

        companion object {
            // Reserved ids for the buckets that are not backed by a real album
            private const val BUCKET_ID_RECENT = Long.MIN_VALUE
            // Consecutive values from Long.MIN_VALUE keep the three reserved ids distinct from one
            // another.
            private const val BUCKET_ID_ALBUM = Long.MIN_VALUE + 1
            private const val BUCKET_ID_ALL = Long.MIN_VALUE + 2

            // The parameter type means this bucket only accepts Images items, while the recent
            // bucket accepts any MediaItem.
            fun createAll(context: Context, items: PersistentList<Images>): MediaBucket =
                MediaBucket(
                    BUCKET_ID_ALL,
                    context.getString(R.string.bucket_all),
                    items,
                )

            fun createRecent(context: Context, items: PersistentList<MediaItem>): MediaBucket =
                MediaBucket(
                    BUCKET_ID_RECENT,
                    context.getString(R.string.bucket_recent),
                    items,
                )

            // Only accepts Video items.
            fun createAlbum(context: Context, items: PersistentList<Video>): MediaBucket =
                MediaBucket(
                    BUCKET_ID_ALBUM,
                    context.getString(R.string.bucket_album),
                    items,
                )
        }
    }
}
