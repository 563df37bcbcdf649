/*
 * Decodes chosen frames of a video's first video track through MediaExtractor and MediaCodec. The
 * constructor opens the source and reads the track format. setOutputSurface and
 * setEndOfStreamListener must be called before start(), which creates and starts the codec.
 * decodeFramesWithTimes then seeks and alternates feedInputBuffer and dequeueOutput, rendering the
 * buffer that reaches each requested time into a CodecOutputSurface, whose bitmap is emitted with
 * that time. When the stream ends the listener is told, remaining times get null frames, the codec
 * is flushed for reuse, and release frees codec, extractor and surface.
 */
package video.decoder

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.util.Size
import android.view.Surface
import logging.Logger2 as Logger
import app.media.centerCropTo
import app.media.isEndOfStream
import app.media.createDecoder
import app.media.getIntOrDefault
import app.media.getLongOrDefault
import app.model.FrameResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The codec is null before start and after release; requireCodec turns that state into an
 * IllegalStateException for the decoding methods.
 */
class VideoDecoder(
    context: Context,
    private val videoUri: Uri,
) {

    private val extractor = MediaExtractor()

    private val format: MediaFormat

    /**
     * Read from the format on every access; gives 0 when the container has no duration.
     */
    val durationUs: Long
        get() = format.getLongOrDefault(MediaFormat.KEY_DURATION, 0L)

    private val isRotated: Boolean
        get() = format.getIntOrDefault(MediaFormat.KEY_ROTATION, 0).let {
            it == 90 || it == 270
        }

    /**
     * Gives 0 when the format has no frame rate, which also makes frameDurationUs 0.
     */
    val frameRate: Int
        get() = format.getIntOrDefault(MediaFormat.KEY_FRAME_RATE, 0)

    val videoWidth: Int
        get() = if (isRotated) format.getInteger(MediaFormat.KEY_WIDTH) else format.getInteger(
            MediaFormat.KEY_HEIGHT,
        )
    val videoHeight: Int
        get() = if (isRotated) format.getInteger(MediaFormat.KEY_HEIGHT) else format.getInteger(
            MediaFormat.KEY_WIDTH,
        )

    private var outputSurface: Surface? = null

    private var codec: MediaCodec? = null

    private var endOfStreamListener: EndOfStreamListener? = null

    private var endOfStream = false

    /**
     * Computed once on first read; format is fixed after init, so the cached value stays valid.
     */
    private val frameDurationLazy = lazy { computeFrameDurationUs() } // Lazy initialization

    private val frameDurationUs: Long
        get() = frameDurationLazy.value

    companion object {}

    init {
        extractor.setDataSource(context, videoUri, null)
        val videoTrackIndex = findVideoTrack(extractor)
        // Fails with IllegalArgumentException when findVideoTrack returns -1, so a constructed
        // decoder always has a selected video track.
        require(videoTrackIndex != -1) { "No video track found in $videoUri" }
        extractor.selectTrack(videoTrackIndex)
        format = extractor.getTrackFormat(videoTrackIndex)
    }

    private fun computeFrameDurationUs(): Long {
        // Integer division, e.g. 30 fps gives 1_000_000 / 30 = 33_333 us; a missing rate gives 0
        // instead of dividing by zero.
        return if (frameRate != 0) 1_000_000L / frameRate else 0L
    }

    private fun requireCodec(): MediaCodec {
        return codec ?: throw IllegalStateException(
            "Decoder must not be null. Call startDecoder() before decoding",
        )
    }

    /**
     * Returns the first track whose MIME starts with "video/", or -1; tracks without a MIME are
     * skipped.
     */
    private fun findVideoTrack(extractor: MediaExtractor): Int {
        for (trackIndex in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(trackIndex)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime?.startsWith("video/") == true) {
                return trackIndex
            }
        }
        return -1
    }

    // Emits a frame for each requested time; returns null when no times are given
    fun decodeFramesWithTimes(
        timeUsList: List<Long>,
        codecOutputSurface: CodecOutputSurface,
        outputSize: Size?,
        dispatcher: CoroutineDispatcher,
    ): Flow<FrameResult>? {
        if (timeUsList.isEmpty()) {
            return null
        }
        return flow {
            // Copy the list to avoid data mutation
            val sortedFrameTimesUs = timeUsList.toList()
            // A requested time t accepts any output buffer with presentationTimeUs >= t -
            // frameDurationUs. At 30 fps a request for 1_000_000 has threshold 966_667, so a
            // buffer at 966_700 is taken.
            val sortedEndFrameTimesUs = sortedFrameTimesUs.map { it - frameDurationUs }
            // Skipped without error if start has not run; feedInputBuffer then throws through
            // requireCodec.
            codec?.setOutputSurface(codecOutputSurface.surface)
            val bufferInfo = MediaCodec.BufferInfo()
            // Only the first time is sought, to the sync frame at or before it; later times are
            // reached by decoding forward, so the loop handles times in list order and expects
            // them ascending.
            extractor.seekTo(
                sortedFrameTimesUs[0],
                MediaExtractor.SEEK_TO_PREVIOUS_SYNC
            )
            var currentIdx = 0
            while (currentIdx < sortedFrameTimesUs.size) {
                feedInputBuffer()
                val outputBufferId = dequeueOutput(bufferInfo)
                // The outputBufferId is a negative value, continue decoding
                if (outputBufferId < 0) {
                    continue
                }
                // Stops decoding; times not yet served get null frames below.
                if (bufferInfo.isEndOfStream()) {
                    markEndOfStream()
                    break
                }
                // Wait for the correct frame
                val shouldRender =
                    bufferInfo.presentationTimeUs >= sortedEndFrameTimesUs[currentIdx]
                // Buffers below the threshold are dropped unrendered, so only the chosen frame
                // reaches the surface.
                releaseOutputBuffer(outputBufferId, shouldRender)
                if (shouldRender) {
                    // Rendering triggers CodecOutputSurface.onFrameAvailable, which draws and
                    // queues a bitmap; this suspends until it arrives and yields null once the
                    // channel is closed or an end-of-stream null was queued.
                    val originalBitmap = codecOutputSurface.awaitNewFrame()
                    val scaledBitmap =
                        originalBitmap?.let { it.centerCropTo(outputSize) }
                    emit(FrameResult(scaledBitmap, sortedFrameTimesUs[currentIdx]))
                    currentIdx++
                    // Emit the following times that the same buffer also covers
                    while (currentIdx < sortedFrameTimesUs.size &&
                        bufferInfo.presentationTimeUs >= sortedEndFrameTimesUs[currentIdx]
                    ) {
                        // Nothing new is rendered here; readBitmap reads what the renderer last
                        // drew, so close requested times share one decoded frame.
                        val bitmap = codecOutputSurface.readBitmap().centerCropTo(
                            outputSize,
                        )
                        emit(FrameResult(bitmap, sortedFrameTimesUs[currentIdx]))
                        currentIdx++
                    }
                }
            }
            // Insert a null value with the remaining times
            while (currentIdx < sortedFrameTimesUs.size) {
                val timeUs = sortedFrameTimesUs[currentIdx]
                emit(FrameResult(null, timeUs))
                currentIdx++
            }
            // Flush the codec
            flushCodec()
        }.flowOn(dispatcher)
    }

    fun dequeueOutput(bufferInfo: MediaCodec.BufferInfo): Int {
        // Waits up to 10 ms, since MediaCodec takes microseconds; negative results such as a
        // timeout are skipped by the caller.
        return requireCodec().dequeueOutputBuffer(bufferInfo, 10000)
    }

    fun markEndOfStream() {
        Logger.debug("end of stream")
        endOfStream = true
        // CodecOutputSurface reacts by queuing null, which wakes a pending awaitNewFrame.
        endOfStreamListener?.onEndOfStream()
    }

    /**
     * Throws when no codec exists; returns false and leaves endOfStream set when the codec rejects
     * the flush. Clearing endOfStream lets a later decoding run start fresh.
     */
    fun flushCodec(): Boolean {
        val decoder = codec
            ?: throw kotlin.IllegalStateException("Decoder must not be null. Make sure you have called startDecoder()")
        try {
            decoder.flush()
            endOfStream = false
            return true
        } catch (e: kotlin.IllegalStateException) {
            Logger.error("Couldn't flush the decoder!!")
            return false
        }
    }

    fun releaseOutputBuffer(outputBufferId: Int, isRender: Boolean) {
        requireCodec().releaseOutputBuffer(outputBufferId, isRender)
    }

    fun feedInputBuffer() {
        val decoder = requireCodec()
        // If no input buffer frees up within 10 ms, nothing is read and the extractor keeps its
        // position.
        val inputBufferId = decoder.dequeueInputBuffer(10000)
        if (inputBufferId >= 0) {
            val inputBuffer = decoder.getInputBuffer(inputBufferId)
            if (inputBuffer != null) {
                val sampleSize = extractor.readSampleData(inputBuffer, 0)
                // A negative size means the extractor has no more samples; an empty buffer flagged
                // end of stream makes the codec later emit an end-of-stream output.
                if (sampleSize < 0) {
                    decoder.queueInputBuffer(
                        inputBufferId,
                        0,
                        0,
                        0L,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM,
                    )
                    return
                }
                decoder.queueInputBuffer(inputBufferId, 0, sampleSize, extractor.sampleTime, 0)
                // Advancing only after queuing means the next call reads the following sample.
                extractor.advance()
            }
        }
    }

    fun release() {
        try {
            codec?.stop()
            codec?.release()
            // Cleared so later calls fail through requireCodec instead of touching a released
            // codec.
            codec = null
            extractor.release()
            // The surface given to setOutputSurface is released here as well.
            outputSurface?.release()
        } catch (e: Exception) {
            Logger.exception(e)
        }
    }

    fun setEndOfStreamListener(listener: EndOfStreamListener?) {
        this.endOfStreamListener = listener
    }

    /**
     * Only read by start, which hands it to createDecoder; setting it afterwards does not reach
     * the running codec, only what release frees.
     */
    fun setOutputSurface(surface: Surface?) {
        this.outputSurface = surface
    }

    fun start() {
        Logger.debug("Initializing Decoder")
        // Throws IllegalArgumentException when the track format has no MIME type.
        val mime = requireNotNull(format.getString(MediaFormat.KEY_MIME)) {
            "Could not find the mime type in $videoUri"
        }
        this.codec = createDecoder(
            mime,
            videoHeight,
            videoWidth,
            frameRate.toDouble(),
            format,
            outputSurface,
        )
        codec?.start()
    }
}
