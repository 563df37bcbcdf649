/*
 * Finds the newest video on external storage that is longer than a minimum duration, by querying
 * MediaStore on the I/O dispatcher. getLatestVideoUri wraps queryLatestVideo, which reads the
 * first row of a newest-first cursor into a VideoInfo, and keeps only its content URI.
 */
package app.caldanor.repository

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlin.io.use
import kotlin.time.Duration

@SuppressLint("InlinedApi")
class VideoRepositoryImpl(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher
) : VideoRepository {
    override suspend fun getLatestVideoUri(minDuration: Duration): Uri? =
        withContext(ioDispatcher) {
            // Any exception thrown by the query or the cursor reads becomes a null result.
            runCatching {
                queryLatestVideo(minDuration)?.uri
            }.getOrNull()
        }

    private suspend fun queryLatestVideo(minDuration: Duration): VideoInfo? =
        withContext(ioDispatcher) {
            // The duration filter is strict: a 5-second minimum gives the argument "5000", so a
            // video of exactly 5000 ms is left out.
            context.contentResolver.query(
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME),
                "${MediaStore.Video.Media.DURATION} > ?",
                arrayOf(minDuration.inWholeMilliseconds.toString()),
                "${MediaStore.Video.Media.DATE_ADDED} DESC"
            )?.use { cursor ->
                if (cursor.count == 0) {
                    return@withContext null
                }
                // Rows are sorted by DATE_ADDED descending, so the first row is the most recently
                // added match.
                cursor.moveToFirst()
                val id =
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))
                val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                val name: String? =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME))
                return@withContext VideoInfo(id, uri, name)
            }
            // Reached when the query returns a null cursor.
            null
        }

    data class VideoInfo(
        val id: Long,
        val uri: Uri,
        val name: String?
    )
}
