/*
 * Plays an ordered list of image URIs as a slideshow over one total duration, split evenly into
 * frames, and passes the current frame's bitmap to the onRender callback. Position is measured
 * against a wall-clock start anchor. A coroutine loop sleeps until each frame boundary, while a
 * main-looper handler emits the position about every 16 ms into a shared flow. Bitmaps are decoded
 * on the IO dispatcher through Coil, and loadAllImages caches their sizes so listeners learn which
 * URIs failed. Play, pause and seek all re-derive the start anchor from elapsedTime, so their
 * order of calls decides where playback resumes.
 */
package com.linecorp.caldanor.editor.element.project

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.imageutil.isUriAccessible
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.decode.BitmapFactoryDecoder
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlin.math.ceil
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit

/**
 * onRender receives null when there is nothing to show; otherwise it receives the bitmaps that
 * decoded, which is an empty list if every decode failed.
 */
class StaticImagePlayer(
    private val context: Context,
    private val imageLoader: ImageLoader,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val onRender: ((List<RenderInfo>?) -> Unit),
) {

    companion object;

    data class RenderInfo(
        val index: Int,
        val uri: Uri,
        val bitmap: Bitmap,
    )

    interface Listener {
        fun onImagesChanged(imageUris: List<Uri>) {}
        fun onLoadFailed(uris: List<Uri>, throwable: Throwable)
        fun onPlaybackEnded()
        fun onImagesRendered()
    }

    sealed interface LoadResult {
        object Success : LoadResult {
            override fun hasValidImage() = true
        }

        /**
         * True when at least one requested image loaded, meaning fewer images failed than were
         * requested.
         */
        data class Error(private val hasAnyValidImage: Boolean) : LoadResult {
            override fun hasValidImage() = hasAnyValidImage
        }

        fun hasValidImage(): Boolean
    }

    /**
     * Read at decode time, so a change affects only later loads; when it is null, the request gets
     * no explicit size.
     */
    var displaySize: Size? = null

    private var playJob: Job? = null
    private var displayJob: Job? = null
    private var loadJob: Job? = null

    private var displayingImageUris: List<Uri>? = null
    private var elapsedMs: Long = 0
    /**
     * Wall-clock millisecond at which position zero would have occurred; it is only used while
     * playing.
     */
    private var startTimeMs = Long.MIN_VALUE

    private val imageUriList = mutableStateListOf<Uri>()
    /**
     * Holds decoded dimensions filled by loadAllImages; a key's presence is what marks a URI as
     * loaded.
     */
    private val imageSizes = mutableMapOf<Uri, Size>()

    val imageUris: List<Uri>
        get() = imageUriList

    val imageSizesMap: Map<Uri, Size>
        get() = imageSizes

    var isPlaying by mutableStateOf(false)
        private set
    private var durationState by mutableStateOf(4.seconds)

    val duration: Duration
        get() = durationState

    internal val listeners = mutableListOf<Listener>()

    private val durationMs: Long
        get() = duration.inWholeMilliseconds

    /**
     * For example, 4 seconds with 5 images gives 800 ms per frame.
     */
    val frameDuration: Duration
        get() = if (imageUris.isNotEmpty()) duration / imageUris.size else Duration.ZERO

    private val scope = CoroutineScope(SupervisorJob() + mainDispatcher)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Replay of 1 hands new collectors the latest position, and the unbounded extra buffer lets
     * tryEmit succeed without suspending.
     */
    private val playbackTimeFlow =
        MutableSharedFlow<Duration>(1, Int.MAX_VALUE)

    val playbackTimeFlowValue: MutableSharedFlow<Duration>
        get() = playbackTimeFlow

    val currentUri: Uri?
        get() = imageUris.getOrNull(findFrameIndex(elapsedTime))

    var elapsedTime: Long
        get() {
            // The result is stored back into elapsedMs, so a paused read returns the frozen value.
            // Once a read while playing reaches the duration, later reads stay clamped to it.
            return when {
                !isPlaying -> elapsedMs
                elapsedMs >= durationMs -> durationMs
                else -> System.currentTimeMillis() - startTimeMs
            }.also {
                elapsedMs = it
            }
        }
        // Re-anchors the start time so that playback continues from the assigned position
        private set(value) {
            elapsedMs = value
            startTimeMs = System.currentTimeMillis() - value
        }


    private fun startFrameUpdates() {
        // Clearing first keeps repeated calls from stacking runnables; the runnable reposts itself
        // until stopFrameUpdates clears the handler.
        handler.removeCallbacksAndMessages(null)
        handler.post(object : Runnable {
            override fun run() {
                playbackTimeFlow.tryEmit(elapsedTime.milliseconds)
                handler.postDelayed(this, 16)
            }
        })
    }

    private fun stopFrameUpdates() {
        handler.removeCallbacksAndMessages(null)
    }

    fun getTimeForFrame(frameIndex: Int): Duration {
        return frameDuration * frameIndex
    }

    private fun findFrameIndex(frameTimeMs: Long): Int {
        // -1 means no frame; resetToFrame treats it as "clear the display".
        if (duration == Duration.ZERO || imageUris.isEmpty()) return -1

        // With 800 ms frames, 1900 ms gives 2.375, so frame 2; 4000 ms or more gives the last
        // frame, 4.
        return if (frameTimeMs.milliseconds >= duration) {
            imageUris.size - 1
        } else {
            ((frameTimeMs.milliseconds) / frameDuration).toInt()
                .coerceIn(0, imageUris.size - 1)
        }
    }

    private fun resetToFrame(frameIndex: Int) {
        val wasPlaying = isPlaying
        // stopPlayback resets the position to zero, so a playing player restarts from the start; a
        // paused one seeks to frameIndex.
        stopPlayback()

        when {
            wasPlaying -> play()
            frameIndex >= 0 -> seekToFrame(frameIndex)
            frameIndex == -1 -> updateDisplayingImages(null)
            else -> {}
        }
    }

    private fun updateDisplayingImages(imageUris: List<Uri>?) {
        displayingImageUris = imageUris

        // Cancelling the previous job keeps a slow decode for an older frame from rendering after
        // a newer one.
        displayJob?.cancel()
        displayJob = scope.launch {
            if (imageUris == null || imageUris.isEmpty()) {
                onRender(null)
                return@launch
            }

            val renderInfos = mutableListOf<RenderInfo>()
            val failedUris = mutableListOf<Uri>()

            imageUris.forEach { uri ->
                val bitmap = loadImageBitmap(uri)
                // Zero-sized bitmaps count as failures.
                if (bitmap != null && bitmap.width != 0 && bitmap.height != 0) {
                    // The index is looked up in the current list, so a URI that was since removed
                    // gets -1, and a duplicate gets its first index.
                    renderInfos += RenderInfo(this@StaticImagePlayer.imageUris.indexOf(uri), uri, bitmap)
                } else {
                    failedUris += uri
                }
            }

            if (failedUris.isNotEmpty()) {
                listeners.forEach { it.onLoadFailed(failedUris, IOException("Failed to load image bitmap")) }
            }

            onRender(renderInfos)
        }
    }

    private fun reportMissingImages(images: List<Uri>) {
        // An image counts as missing only if loadAllImages cached no size for it; onImagesRendered
        // fires either way.
        val missingImages = images.filterNot(imageSizes::containsKey)
        if (missingImages.isNotEmpty()) {
            listeners.forEach { it.onLoadFailed(missingImages, IOException("Failed to load image bitmap")) }
        }
        listeners.forEach { it.onImagesRendered() }
    }

    fun pause() {
        if (!isPlaying) return

        playJob?.cancel()
        isPlaying = false
        // isPlaying is already false here, so the setter freezes the position computed from the
        // live anchor.
        elapsedTime = System.currentTimeMillis() - startTimeMs

        playbackTimeFlow.tryEmit(elapsedTime.milliseconds)

        updateDisplayingImages(currentUri?.let { listOf(it) })

        stopFrameUpdates()
    }

    fun play() {
        if (imageUris.isEmpty()) return

        // elapsedTime is read before isPlaying turns true, so it returns the frozen position and
        // playback resumes there.
        startTimeMs = System.currentTimeMillis() - elapsedTime
        isPlaying = true
        startFrameUpdates()

        playJob?.cancel()
        playJob = scope.launch {
            while (isActive) {
                val elapsed = elapsedTime
                if (elapsed >= durationMs) {
                    // pause freezes the position at the end before listeners hear onPlaybackEnded.
                    pause()
                    listeners.forEach { it.onPlaybackEnded() }
                    break
                }

                val currentFrame = findFrameIndex(elapsed)
                val currentUri = imageUris.getOrNull(currentFrame) ?: break

                updateDisplayingImages(listOf(currentUri))

                // With 800 ms frames at 1900 ms elapsed, frame 2 ends at 2400 ms, so the loop
                // sleeps 500 ms.
                val nextFrameTime = getTimeForFrame(currentFrame) + frameDuration
                val sleepDuration = nextFrameTime - elapsed.milliseconds

                // A non-positive delay returns at once, so the loop re-evaluates immediately.
                delay(sleepDuration.inWholeMilliseconds)
            }
        }
    }

    fun restart() {
        stopPlayback()
        play()
    }

    fun seekToFrame(frameIndex: Int, shouldPause: Boolean = true) {
        seekTo(getTimeForFrame(frameIndex), shouldPause)
    }

    fun seekTo(time: Duration, shouldPause: Boolean = true) {
        // Without pausing, the elapsedTime setter re-anchors startTimeMs, so a running play loop
        // continues from the new position.
        if (shouldPause) pause()

        // Rounding up keeps fractional frame starts in the intended frame. For example, with 3
        // images over 4 s, frame 1 starts at 1333.33 ms; 1334 maps to frame 1, whereas 1333 would
        // map to frame 0.
        elapsedTime = ceil(time.toDouble(DurationUnit.MILLISECONDS)).toLong()
        playbackTimeFlow.tryEmit(elapsedTime.milliseconds)
        updateDisplayingImages(currentUri?.let { listOf(it) })
    }

    fun setDuration(duration: Duration) {
        require(duration > Duration.ZERO) { "Duration must be positive" }
        durationState = duration
        // Changing the duration always stops playback and returns the position to zero.
        stopPlayback()
    }

    fun setImageUris(imageUris: List<Uri>) {
        // The index is -1 when no current URI is found; coercion keeps it within the new list, and
        // an empty list yields -1.
        val currentIndex = this.imageUris.indexOf(currentUri)
        val coercedIndex = currentIndex.coerceAtMost(imageUris.size - 1)

        imageUriList.clear()
        imageUriList.addAll(imageUris)

        resetToFrame(coercedIndex)

        // Drops cached sizes for URIs that are no longer listed, so loadAllImages reloads them if
        // they return.
        this.imageSizes.keys.filterNot(this.imageUris::contains).forEach(imageSizes::remove)
        listeners.forEach { it.onImagesChanged(imageUris) }
    }

    fun refreshDisplay() {
        pause()
        updateDisplayingImages(imageUris)
    }

    fun resync() {
        // Re-seeks to the current position without pausing, re-emitting the time and re-rendering
        // the current frame.
        seekTo(elapsedTime.milliseconds, shouldPause = false)
    }

    fun stopPlayback() {
        playJob?.cancel()
        isPlaying = false
        elapsedTime = 0
        stopFrameUpdates()
    }

    suspend fun checkImagesAccessible() {
        val images = imageUris.toList()
        // Works on a snapshot so list changes during the IO check do not affect it.
        val inaccessibleImages = withContext(ioDispatcher) {
            images.filter { !it.isUriAccessible(context) }
        }
        if (inaccessibleImages.isNotEmpty()) {
            listeners.forEach { it.onLoadFailed(inaccessibleImages, IOException("Image URI is not accessible")) }
        }
    }

    private suspend fun loadImageBitmap(imageUri: Uri): Bitmap? = withContext(ioDispatcher) {
        if (!imageUri.isUriAccessible(context)) {
            return@withContext null
        }

        val request = ImageRequest.Builder(context)
            .data(imageUri)
            .apply {
                // Requests a software ARGB_8888 bitmap instead of a hardware one.
                allowHardware(false)
                bitmapConfig(Bitmap.Config.ARGB_8888)
                displaySize?.let { size(it.width, it.height) }
                decoderFactory(BitmapFactoryDecoder.Factory())
            }
            .build()

        when (val result = imageLoader.execute(request)) {
            is SuccessResult -> result.drawable.toBitmap()
            is ErrorResult -> null
        }
    }

    suspend fun loadAllImages(): LoadResult {
        // Waits for any earlier load to finish cancelling so two loads never write imageSizes at
        // once.
        loadJob?.cancelAndJoin()

        val images = imageUris.toList()
        return scope.async {
            try {
                // Only uncached URIs are decoded, concurrently; a failed decode leaves no entry.
                images.asSequence()
                    .filterNot { imageSizes.contains(it) }
                    .map { uri -> async { loadImageBitmap(uri)?.let { imageSizes[uri] = Size(it.width, it.height) } } }
                    .toList()
                    .awaitAll()

                // For 5 images with 2 missing, this gives Error(true); with all 5 missing,
                // Error(false); with none missing, Success.
                images.filterNot(imageSizes::containsKey).takeIf { it.isNotEmpty() }?.let {
                    LoadResult.Error(it.size < images.size)
                } ?: LoadResult.Success
            } finally {
                // The finally block runs even on cancellation, so listeners still hear about
                // missing images.
                reportMissingImages(images)
            }
        }.also { loadJob = it }.await()
    }
}
