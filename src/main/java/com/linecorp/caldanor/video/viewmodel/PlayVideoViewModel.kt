/*
 * Keeps a list of thumbnail slots for one video and fills in their bitmaps lazily, with one
 * coroutine per index, for whatever window of indices the UI requests. When requestThumbnails gets
 * a provider with a different URI, it cancels every pending job and rebuilds the slots from that
 * provider's frame count; otherwise it keeps the existing slots. Each call also cancels jobs
 * outside the new window, so only the requested range keeps loading. Bitmaps are written into a
 * snapshot list that Compose observes directly, while the StateFlow emits a new wrapper only when
 * the slot list is rebuilt.
 */
package com.linecorp.caldanor.video.viewmodel

import android.net.Uri
import android.util.Size
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.asImageBitmap
import logging.Logger2
import thumbnail.ThumbnailFrame
import app.video.VideoThumbnailProvider
import java.util.concurrent.ConcurrentHashMap

class PlayVideoViewModel : ViewModel() {
    data class ThumbnailsState(val thumbnailsStateList: SnapshotStateList<ThumbnailFrame> = SnapshotStateList())

    private var uri: Uri? = null
    private val thumbnailsStateList: SnapshotStateList<ThumbnailFrame> = mutableStateListOf()
    private val thumbnailsStateFlow = MutableStateFlow(ThumbnailsState())
    val thumbnailsState: StateFlow<ThumbnailsState> = thumbnailsStateFlow.asStateFlow()

    private fun updateThumbnails(
        uri: Uri,
        durationMillis: Long,
        fps: Float,
        totalThumbnailCount: Int,
    ) {
        this.uri = uri
        val localThumbnailsList = mutableListOf<ThumbnailFrame>()
        Logger2.debug("totalThumbnails $totalThumbnailCount")
        for (index in 0 until totalThumbnailCount) {
            // Frame time is the index times the fps value, truncated to Long. For example, fps 500
            // and index 3 give 1500, which becomes 1200 if durationMillis is 1200.
            val localFrameRatio = (index * fps).toLong()
            // Frame time is capped at the video duration
            val frameTime = minOf(localFrameRatio, durationMillis)
            localThumbnailsList.add(ThumbnailFrame(index = index, bitmap = null, frameTime = frameTime))
        }

        // The same list instance is refilled rather than replaced, so holders of an earlier
        // ThumbnailsState also see the new slots.
        thumbnailsStateList.clear()
        thumbnailsStateList.addAll(localThumbnailsList)
        thumbnailsStateFlow.value = ThumbnailsState(thumbnailsStateList = thumbnailsStateList)
    }

    /**
     * Holds the pending load for each slot index. An entry exists only until its coroutine
     * finishes or is cancelled here, which stops an index from being loaded twice.
     */
    private val thumbnailJobMap = ConcurrentHashMap<Int, Job>()

    private fun cancelJobsOutside(range: IntRange) {
        val indicesToRemove = thumbnailJobMap.keys.toList().filter { it !in range }
        for (key in indicesToRemove) {
            thumbnailJobMap[key]?.cancel()
            thumbnailJobMap.remove(key)
        }
    }

    fun requestThumbnails(
        start: Int,
        count: Int,
        size: Size,
        videoThumbnailProvider: VideoThumbnailProvider,
    ) {
        val isVariantSame = uri == videoThumbnailProvider.videoUri
        if (!isVariantSame) {
            // An empty range contains no index, so this cancels every pending job left from the
            // previous video.
            cancelJobsOutside(IntRange.EMPTY)
            updateThumbnails(
                uri = videoThumbnailProvider.videoUri,
                durationMillis = videoThumbnailProvider.videoDuration,
                fps = videoThumbnailProvider.thumbnailTimeDurationUs,
                totalThumbnailCount = videoThumbnailProvider.frameCount,
            )
        }
        // The window is clipped to the slot count. With 10 slots, start 8 and count 5 give 8..9,
        // and any start at or past 10 gives an empty range.
        val endIndex = kotlin.comparisons.minOf(thumbnailsStateList.size, start + count) - 1
        val requestRange = start..endIndex
        cancelJobsOutside(requestRange)

        for (index in requestRange) {
            // A slot whose load returned null keeps a null bitmap and loses its job entry, so a
            // later request retries it.
            if (thumbnailsStateList[index].bitmap == null && !thumbnailJobMap.containsKey(index)) {
                // Activity is checked again after getThumbnail so that a job cancelled while
                // loading does not write into the list.
                val job =
                    viewModelScope.launch(block = {
                        if (!isActive) return@launch
                        val bitmap = videoThumbnailProvider.getThumbnail(index, size = size)
                        if (!isActive) return@launch
                        thumbnailsStateList[index] =
                            thumbnailsStateList[index].copy(bitmap = bitmap?.asImageBitmap())
                        thumbnailJobMap.remove(index)
                    })
                thumbnailJobMap[index] = job
            }
        }
    }
}
