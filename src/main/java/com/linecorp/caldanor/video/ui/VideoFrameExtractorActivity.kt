/*
 * Reads a video Uri and an optional filter list from the launching intent, extracts thumbnails
 * from the first four seconds of the video, and shows them in a three-column Compose grid while
 * timing the extraction. Each run clears the old frames, disables the measure button, and starts a
 * coroutine in lifecycleScope. Decoding happens on the IO dispatcher, and each frame is added to a
 * snapshot list on the main thread, so the grid grows as frames arrive. The button is enabled
 * again when the coroutine completes, whether it succeeded, failed or was cancelled.
 */
package com.linecorp.caldanor.video.ui

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Size

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope

import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.video.model.TimeRange

import databinding.ActivityVideoFrameExtractorBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logging.Logger2 as Logger

import app.video.util.VideoFrame

import video.VideoFrameExtractor

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTime

class VideoFrameExtractorActivity : AppCompatActivity() {
    companion object

    private lateinit var binding: ActivityVideoFrameExtractorBinding

    /**
     * Snapshot state list that the grid reads, so adding to it recomposes the grid; it is only
     * changed on the main thread.
     */
    private val frames = mutableStateListOf<VideoFrame>()

    /**
     * Backs isButtonEnabled; because the Button reads it inside setContent, toggling it recomposes
     * the button.
     */
    private val buttonEnabled = mutableStateOf(false)
    private var isButtonEnabled: Boolean
        get() = buttonEnabled.value
        set(value) {
            buttonEnabled.value = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoFrameExtractorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // API 33 and later use the typed overload; older versions cast the untyped result. The
        // trailing !! throws at startup if the extra is missing or is not a Uri.
        val uri = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("key_video_uri") as? Uri
        } else {
            intent.getParcelableExtra("key_video_uri", Uri::class.java)
        }!!
        // A missing filter extra becomes an empty list, so extraction runs without filters.
        val filters: List<Filter> = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            intent.getParcelableArrayListExtra<Filter>("key_applied_filter")
        } else {
            intent.getParcelableArrayListExtra("key_applied_filter", Filter::class.java)
        } ?: emptyList()
        binding.composeView.setContent {
            Column {
                Button(
                    onClick = { extractAndMeasure(uri, filters) }, enabled = isButtonEnabled
                ) {
                    Text(text = "measure")
                }
                VideoFrameGridList(frames)
            }
        }
        // The first run starts right away, so the button stays disabled until it completes.
        extractAndMeasure(uri, filters)
    }

    private fun extractAndMeasure(uri: Uri, filters: List<Filter>) {
        isButtonEnabled = false
        // Clearing before launch means the grid drops the previous run's frames at once instead of
        // mixing them with the new ones.
        frames.clear()

        lifecycleScope.launch {
            val extractionTime = extractVideoFrames(uri, filters)
            // lifecycleScope runs this on the main thread, so the view can be updated here;
            // Duration's string form prints, for example, 1234 ms as "1.234s".
            binding.extractionTimeText.text = "Extracting time $extractionTime"
        }.invokeOnCompletion {
            isButtonEnabled = true
        }
    }

    @Composable
    private fun VideoFrameGridList(frames: SnapshotStateList<VideoFrame>, modifier: Modifier = Modifier) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(frames) { frame ->
                GridItem(frame)
            }
        }
    }

    @Composable
    fun GridItem(videoFrame: VideoFrame) {
        Column {
            // A frame with a null bitmap renders as an empty Column, and its timestamp is hidden
            // too.
            videoFrame.frame?.let { bm ->
                Image(
                    bitmap = bm.asImageBitmap(),
                    contentDescription = null
                )
                Text(text = "timeUS: ${videoFrame.timeUs}", color = Color.White)
            }
        }
    }

    private suspend fun extractVideoFrames(
        uri: Uri,
        filters: List<Filter>
    ): Duration = withContext(Dispatchers.IO) {
        val spentTime = measureTime {
            // use closes the extractor even when collection throws or the coroutine is cancelled.
            VideoFrameExtractor().use { extractor ->
                extractor.prepare(applicationContext, uri, filterItem = filters)

                val duration = extractor.durationUs
                // Only the first four seconds of the video are extracted.
                val firstFourSecondsUs = minOf(duration, 4.seconds.inWholeMicroseconds)
                // A null flow means nothing is collected, but the elapsed time is still measured
                // and returned.
                extractor.extractFrames(
                    timeRange = TimeRange(0L, firstFourSecondsUs),
                    fps = 20,
                    thumbnailSize = Size(320, 270)
                )?.collect { frame ->
                    Logger.debug("got video frame ${frame.frame} at ${frame.timeUs}")

                    // Switching to Main for each frame keeps changes to the snapshot list on the
                    // UI thread.
                    withContext(Dispatchers.Main) {
                        frames += frame
                    }
                }
            }
        }
        // The measured time covers prepare, decoding and every main-thread hop, not decoding
        // alone.
        spentTime
    }
}
