/*
 * Reads images and videos from MediaStore, newest first, and turns cursor rows into media picker
 * items. queryImages and queryVideos open cursors with the columns that forEachImage and
 * forEachVideo look up by name, so each walker needs a cursor from its matching query, and the
 * caller owns that cursor and must close it. resolveImageUri checks whether an image id taken from
 * a URI still exists and rebuilds its URI. Each query uses the MediaStore.VOLUME_EXTERNAL volume
 * URI when isSupportedPlatform() is true and the legacy EXTERNAL_CONTENT_URI otherwise.
 */
package media.query

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.mediapicker.MediaModels
import app.extension.isSupportedPlatform
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/** Query all image media into a [Cursor][android.database.Cursor]. */
fun ContentResolver.queryImages(): Cursor? {
    // The same URI choice is repeated in queryVideos and resolveImageUri, so keep the three in
    // step.
    val uri = if (isSupportedPlatform()) {
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
    } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    // There is no selection, so every image row is returned, and a null result from query is
    // passed straight to the caller.
    return this.query(
        uri,
        arrayOf(
            MediaStore.Images.Media._ID, // 0
            MediaStore.Images.Media.WIDTH, // 1
            MediaStore.Images.Media.HEIGHT, // 2
            MediaStore.Images.Media.BUCKET_ID, // 3
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, // 4
            MediaStore.Images.Media.DATE_ADDED, // 5
        ),
        null,
        null,
        "${MediaStore.Images.Media.DATE_ADDED} DESC",
    )
}

/** Query all video media into a [Cursor][android.database.Cursor]. */
fun ContentResolver.queryVideos(): Cursor? {
    val uri = if (isSupportedPlatform()) {
        MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
    } else {
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }

    // Only videos lasting at least 1.seconds are returned, meaning DURATION >= "1000"
    // milliseconds, so a 900 ms clip is left out.
    return this.query(
        uri,
        arrayOf(
            MediaStore.Video.Media._ID, // 0
            MediaStore.Video.Media.DURATION, // 1
            MediaStore.Video.Media.HEIGHT, // 2
            MediaStore.Video.Media.WIDTH, // 3
            MediaStore.Video.Media.BUCKET_ID, // 4
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME, // 5
            MediaStore.Video.Media.DATE_ADDED, // 6
        ),
        "${MediaStore.Video.Media.DURATION} >= ?",
        arrayOf(1.seconds.inWholeMilliseconds.toString()),
        "${MediaStore.Video.Media.DATE_ADDED} DESC",
    )
}

/**
 * Column indexes are looked up once before the loop, and getColumnIndexOrThrow throws
 * IllegalArgumentException if the cursor lacks any of the six image columns. The loop starts from
 * the cursor's current position, so a fresh cursor yields every row, and the cursor is neither
 * reset nor closed here. Because the function is inline, onEachItem may return from the caller to
 * stop early.
 */
internal inline fun Cursor.forEachImage(onEachItem: (MediaModels.MediaItem.ImageItem) -> Unit) {
    val idColumn = getColumnIndexOrThrow(MediaStore.Images.Media._ID)
    val widthColumn = getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)
    val heightColumn = getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)
    val bucketIdColumn = getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
    val bucketDisplayNameColumn = getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
    val dateAddedColumn = getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
    var item: MediaModels.MediaItem.ImageItem
    while (moveToNext()) {
        item = MediaModels.MediaItem.ImageItem(
            id = getLong(idColumn),
            contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getLong(idColumn)),
            width = getInt(widthColumn),
            height = getInt(heightColumn),
            bucketId = getLong(bucketIdColumn),
            bucketDisplayName = getString(bucketDisplayNameColumn) ?: "",
            createdTimestamp = getLong(dateAddedColumn),
        )

        onEachItem(item)
    }
}

/**
 * Resolve the real image content URI from the given [uri].
 *
 * @param uri An image content URI ended with an ID at the end of the path segments, similar to `.../images/media/6375`.
 * @return `null` if it can't resolve an image URI.
 */
fun resolveImageUri(contentResolver: ContentResolver, uri: Uri): Uri? {
    // The last path segment is taken as the id, for example "6375" from .../images/media/6375, and
    // a URI with no path returns null at once.
    val imageId = uri.lastPathSegment ?: return null
    val queryUri = if (isSupportedPlatform()) {
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
    } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }
    // use closes the cursor on every path, including the early return, and either no matching row
    // or a null cursor falls through to null.
    contentResolver.query(
        queryUri,
        arrayOf(MediaStore.Images.Media._ID),
        "${MediaStore.Images.Media._ID} = ?",
        arrayOf(imageId),
        null,
    )?.use { cursor ->
        if (cursor.moveToFirst()) {
            return ContentUris.withAppendedId(queryUri, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)))
        }
    }
    return null
}

/**
 * Works like forEachImage for the seven video columns; DURATION is read as an Int of milliseconds
 * and wrapped as a Duration, so 1500 becomes 1.5s.
 */
internal inline fun Cursor.forEachVideo(onEachItem: (MediaModels.MediaItem.VideoItem) -> Unit) {
    val idColumn = getColumnIndexOrThrow(MediaStore.Video.Media._ID)
    val durationColumn = getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
    val widthColumn = getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)
    val heightColumn = getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)
    val bucketIdColumn = getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)
    val bucketDisplayNameColumn = getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
    val dateAddedColumn = getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
    var item: MediaModels.MediaItem.VideoItem
    while (moveToNext()) {
        item = MediaModels.MediaItem.VideoItem(
            id = getLong(idColumn),
            contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getLong(idColumn)),
            width = getInt(widthColumn),
            height = getInt(heightColumn),
            bucketId = getLong(bucketIdColumn),
            bucketDisplayName = getString(bucketDisplayNameColumn) ?: "",
            createdTimestamp = getLong(dateAddedColumn),
            duration = getInt(durationColumn).milliseconds,
        )

        onEachItem(item)
    }
}
