/*
 * Produces thumbnail bitmaps of one video at evenly spaced times, looked up by index. The
 * constructor sizes an LRU cache and opens a MediaMetadataRetriever on the video. getThumbnail
 * first checks the cache under a mutex; on a miss it grabs a frame, crops it and caches it.
 * release frees the retriever and empties the cache.
 */
package app.video

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.LruCache
import android.util.Size
import app.media.centerCropTo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.Logger2
import kotlin.math.min

class VideoThumbnailProvider constructor(
    private val context: Context,
    val videoUri: Uri,
    val videoDuration: Long,
    val thumbnailTimeDurationUs: Float,
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    private val cacheSize: Int
    private val bitmapCache: LruCache<Long, Bitmap>
    private val mutex: Mutex

    private val retriever: MediaMetadataRetriever

    val frameCount: Int

    init {
        // Cache size in kilobytes: an eighth of the heap, at most 10 MB.
        this.cacheSize = min((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt(), 10 * 1024)
        this.bitmapCache = BitmapCache(cacheSize)
        this.mutex = Mutex()
        this.retriever = MediaMetadataRetriever()
        // The frame count is the duration divided by the step, never below 8. For example,
        // 10000000 divided by 1000000f gives 10, while a zero step gives 8.
        this.frameCount = (if (thumbnailTimeDurationUs > 0f) (videoDuration / thumbnailTimeDurationUs).toInt() else 1).coerceAtLeast(8)

        try {
            // A rejected URI is only logged, so construction still completes.
            this.retriever.setDataSource(context, videoUri)
        } catch (e: IllegalArgumentException) {
            Logger2.error(e)
        }
    }

    suspend fun getThumbnail(index: Int, size: Size): Bitmap? = withContext(coroutineDispatcher) {
        // Cancellation is checked before the cache lookup and again before the slower frame
        // extraction.
        if (!isActive) return@withContext null
        // Frames are cached by their time in microseconds.
        val timeUs = (index * thumbnailTimeDurationUs).toLong()
        // Every cache read and write goes through the mutex, so concurrent coroutines never touch
        // the LruCache at the same time.
        val cached = mutex.withLock { bitmapCache.get(timeUs) }
        if (cached != null) return@withContext cached
        if (!isActive) return@withContext null
        val bitmap = extractFrame(timeUs, size) ?: return@withContext null
        mutex.withLock { bitmapCache.put(timeUs, bitmap) }
        Logger2.log("VideoThumbnailProvider getThumbnail success index " + index)
        bitmap
    }

    private fun extractFrame(timeUs: Long, size: Size): Bitmap? {
        try {
            var bitmap = retriever.getFrameAtTime(timeUs, 2)
            return bitmap?.centerCropTo(size)
        } catch (e: Throwable) {
            Logger2.error(e)
        }
        return null
    }

    fun release() {
        try {
            retriever.release()
        } catch (e: Throwable) {
            Logger2.error(e)
        }
        bitmapCache.evictAll()
    }

    class BitmapCache(maxSize: Int): LruCache<Long, Bitmap>(maxSize) {
        override fun sizeOf(key: Long, bitmap: Bitmap): Int {
            // Sizes are counted in kilobytes to match cacheSize, so a bitmap of 8294400 bytes
            // counts as 8100.
            return bitmap.byteCount / 1024;
        }
    }

companion object
}
