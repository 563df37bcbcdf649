package apng.decode

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import com.github.penfeizhou.animation.decode.FrameSeqDecoder
import com.github.penfeizhou.animation.loader.Loader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.nio.ByteBuffer

class ApngFrameDecoder(loader: Loader) : FrameSeqDecoder.RenderListener {

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Rendezvous channel with no buffer, so each send from onRender suspends until fetchNextFrame
     * receives it.
     */
    private val frameChannel = Channel<ByteBuffer?>()

    private val decoder = ApngDecoder(loader, this)

    /** the buffer that has been decoded */
    private var renderBuffer: ByteBuffer? = null

    private val frameDurations = mutableListOf<Int>()

    var frameCount = 0
        private set

    private val mutex = Mutex()

    private fun stepDecoder() {
        if (!decoder.isRunning) {
            decoder.start()
        } else if (decoder.isPaused) {
            decoder.resume()
        }
    }

    private fun copyPixels(bitmap: Bitmap, buffer: ByteBuffer) {
        // copyPixelsFromBuffer reads from the current position and advances it, so copying the
        // same buffer twice needs a rewind first.
        buffer.rewind()
        bitmap.copyPixelsFromBuffer(buffer)
    }

    private suspend fun fetchNextFrame(): FrameResult {
        stepDecoder()
        // Gives a null buffer if the channel is closed, and the caller then copies nothing.
        val buffer = frameChannel.receiveCatching().getOrNull()
        return FrameResult(currentFrameIndex, buffer)
    }

    private fun loadFrameDurations() {
        if (decoder.frames().isEmpty()) {
            decoder.loadFrames()
        }
        // The original durations are recorded once, before the decoder's values are zeroed below.
        // A later prepare would otherwise record all zeros.
        if (frameDurations.size <= 0) {
            frameDurations.addAll(decoder.frames().toList().map { it.frameDuration })
            frameCount = decoder.frameCount
        }

        // clear the delay of every frame
        decoder.frames().toList().forEach {
            it.frameDuration = 0
        }
    }

    private fun pauseDecoder() {
        decoder.pause()
    }

    override fun onStart() {
        // ignore
    }

    override fun onRender(byteBuffer: ByteBuffer?) {
        pauseDecoder()
        // Only the first buffer is kept. The duplicate shares its contents but has its own
        // position, and later renders send this same object.
        if (renderBuffer == null) {
            renderBuffer = byteBuffer?.duplicate()
        }
        scope.launch {
            frameChannel.send(renderBuffer)
        }
    }

    override fun onEnd() {
        // ignore
    }

    suspend fun decodeFrameAt(frameIndex: Int, outputBitmap: Bitmap) {
        // The bitmap must match bounds exactly because the buffer is copied in whole.
        require(frameIndex >= 0 && frameIndex < frameCount) { "Invalid frameIndex" }
        require(!(outputBitmap.width != size.width || outputBitmap.height != size.height)) { "Invalid outputBitmap size" }

        withContext(scope.coroutineContext) {
            if (frameIndex == currentFrameIndex) {
                val result = FrameResult(currentFrameIndex, renderBuffer)
                result.buffer?.let {
                    copyPixels(outputBitmap, it)
                }
                return@withContext
            } else if (frameIndex < currentFrameIndex) {
                decoder.reset()
            }
            // The loop is bounded by frameCount. If the index is never reached, the bitmap is left
            // unchanged.
            for (it in 0 until frameCount) {
                fetchNextFrame().takeIf { frameIndex == currentFrameIndex }?.let {
                    it.buffer?.let { buffer ->
                        copyPixels(outputBitmap, buffer)
                    }
                    return@withContext
                }
            }
        }
    }

    /**
     * decode the next frame and copy its pixels to a Bitmap
     *
     * @param outputBitmap bitmap pixels are copied to
     */
    suspend fun decodeNextFrameTo(outputBitmap: Bitmap) {
        require(!(outputBitmap.width != size.width || outputBitmap.height != size.height)) { "Invalid outputBitmap size" }

        withContext(scope.coroutineContext) {
            val result = fetchNextFrame()
            result.buffer?.let {
                copyPixels(outputBitmap, it)
            }
        }
    }

    /**
     * Loop count reported by the decoder
     */
    val loopCount get() = decoder.getLoopCount()

    /**
     * Bounds reported by the decoder
     */
    val bounds: Rect get() = decoder.bounds

    /**
     * Get current decoded frame index, starting from 0
     *
     * @return -1 if at the beginning
     */
    val currentFrameIndex: Int get() = decoder.getFrameIndex()

    /**
     * Get total animation duration of this ApngFrameDecoder
     *
     * @return total animation duration in milliseconds
     */
    val totalDurationMs: Long
        get() = frameDurations.sumOf { it.toLong() }

    /**
     * Get the duration of the frame at the given index
     *
     * @return frame duration
     */
    fun getFrameDurationMs(frameIndex: Int): Int {
        require(!(frameIndex < 0 || frameIndex >= frameDurations.size)) { "Frame index $frameIndex is out of range" }
        return frameDurations[frameIndex]
    }

    /**
     * Calculate the index of frame inside of the animation, based on the duration passed into this function.
     *
     * @param durationMs duration to seek in milliseconds
     * @return frame index
     */
    fun getFrameIndexAt(durationMs: Long): Int {
        var sumDuration = 0L
        require(!(durationMs < 0 || durationMs > totalDurationMs)) { "Duration $durationMs is invalid" }
        // With durations [100, 100, 100], 100 ms gives frame 1 and 300 ms gives frame 2.
        for (i in 0..<frameCount) {
            val isLastFrame = i == frameCount - 1

            sumDuration += frameDurations[i].toLong()
            // a duration exactly at the end of a frame belongs to the next frame, except for the last frame
            if (sumDuration > durationMs || (sumDuration == durationMs && isLastFrame)) {
                return i
            }
        }
        // Reached when there are no frames, since a total of 0 lets 0 ms pass the check above.
        throw IllegalArgumentException("Can not find frame index at $durationMs")
    }

    suspend fun stop() {
        withContext(scope.coroutineContext) {
            mutex.withLock {
                decoder.stop()
            }
        }
    }

    suspend fun reset() {
        withContext(scope.coroutineContext) {
            mutex.withLock {
                decoder.reset()
            }
        }
    }

    /**
     * Return size of bounds
     */
    val size get() = Size(bounds.width(), bounds.height())

    /**
     * Whether the decoder has frames and pending frames.
     */
    val isReady: Boolean get() {
        return decoder.frames().isNotEmpty() && decoder.pendingFrames().isNotEmpty()
    }

    suspend fun prepare() {
        withContext(scope.coroutineContext) {
            mutex.withLock {
                if (decoder.isRunning) {
                    decoder.stop()
                }
                loadFrameDurations()
                decoder.setLoopLimit(-1)
                decoder.reset()
            }
        }
    }

}
