/*
 * Keeps video thumbnails as Compose snapshot state and fills in their bitmaps on demand for the
 * window of indexes that was requested. Each extractThumbnails call first rebuilds an empty list
 * when the provider's video changes. It then cancels jobs outside the window and launches one
 * viewModelScope coroutine for each missing bitmap. The extractionJobs map, keyed by index, stops
 * an index from being fetched twice while a fetch is running.
 */
package rt

import android.net.Uri
import android.util.Size
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import mt.ThumbnailItem
import app.video.VideoThumbnailProvider
import y30.Logger2

class PlayVideoViewModel : ViewModel() {

    /**
     * The video the list was built for; it is null until the first call, so that first call always
     * resets.
     */
    private var videoUri: Uri? = null

    /**
     * The same list instance is reused inside ThumbnailsState, so updates at single indexes reach
     * observers without a new state value.
     */
    private val thumbnails = mutableStateListOf<ThumbnailItem>()
    private val thumbnailsState = MutableStateFlow(ThumbnailsState())
    val thumbnailsStateFlow = thumbnailsState.asStateFlow()

    private val extractionJobs = ConcurrentHashMap<Int, Job>()

    private fun resetThumbnails(
        videoUri: Uri,
        videoDuration: Long,
        thumbnailTimeDurationUs: Float,
        totalThumbnails: Int
    ) {
        this.videoUri = videoUri
        val tempThumbnailsList = mutableListOf<ThumbnailItem>()
        Logger2.log("totalThumbnails $totalThumbnails")
        for (i in 0 until totalThumbnails) {
            // Times are spaced evenly from zero; for example, a step of 500000f puts index 3 at
            // 1500000 µs, capped at videoDuration.
            val timeUs = (i * thumbnailTimeDurationUs).toLong()
            tempThumbnailsList.add(
                ThumbnailItem(
                    index = i,
                    bitmap = null,
                    timeUs = timeUs.coerceAtMost(videoDuration)
                )
            )
        }
        thumbnails.clear()
        thumbnails.addAll(tempThumbnailsList)
        thumbnailsState.value = ThumbnailsState(thumbnails)
    }

    private fun cancelExcludedJobs(excludedIndexes: IntRange) {
        // Removing entries while iterating is allowed because ConcurrentHashMap iterators are
        // weakly consistent.
        for (index in extractionJobs.keys()) {
            if (!excludedIndexes.contains(index)) {
                extractionJobs[index]?.cancel() // cancel old jobs
                extractionJobs -= index
            }
        }
    }

    /**
     * Loads thumbnails for the indexes from [startIndex] up to, but excluding,
     * [startIndex] + [numberOfThumbnail], limited to the available thumbnails.
     */
    fun extractThumbnails(
        startIndex: Int,
        numberOfThumbnail: Int,
        size: Size,
        videoThumbnailProvider: VideoThumbnailProvider,
    ) {
        // resetting thumbnails
        if (videoUri != videoThumbnailProvider.videoUri) {
            // An empty range excludes nothing, so every pending job for the old video is
            // cancelled.
            cancelExcludedJobs(IntRange.EMPTY)
            resetThumbnails(
                videoUri = videoThumbnailProvider.videoUri,
                videoDuration = videoThumbnailProvider.videoDuration,
                thumbnailTimeDurationUs = videoThumbnailProvider.thumbnailTimeDurationUs,
                totalThumbnails = videoThumbnailProvider.frameCount
            )
        }

        // startIndex must not be negative. For example, with 100 thumbnails, start 95 and count
        // 10, endIndex is 99; start 120 gives an empty range.
        val endIndex = minOf(
            thumbnails.size,
            startIndex + numberOfThumbnail
        ) - 1

        val indexRange = IntRange(startIndex, endIndex)
        cancelExcludedJobs(excludedIndexes = indexRange)

        for (index in indexRange) {
            if (thumbnails[index].bitmap == null && !extractionJobs.containsKey(index)) {
                extractionJobs[index] = viewModelScope.launch {
                    if(!isActive) return@launch
                    val frame = videoThumbnailProvider.getThumbnail(index, size)
                    // Checking before and after the provider call lets a job cancelled mid-fetch
                    // leave the slot untouched.
                    if (!isActive) return@launch
                    //updating the thumbnail at index
                    thumbnails[index] = thumbnails[index].copy(bitmap = frame?.asImageBitmap())
                    // Removing the entry lets a later call retry this index if the bitmap is still
                    // null, for example when the frame came back null.
                    extractionJobs -= index
                }
            }
        }
    }

    /**
     * Wraps the live thumbnail list for the StateFlow; by default it is empty until the first
     * reset.
     */
    data class ThumbnailsState(
        val thumbnailsStateList: SnapshotStateList<ThumbnailItem> = SnapshotStateList()
    )
}
