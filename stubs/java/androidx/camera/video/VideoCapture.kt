// A stand-in for CameraX's video capture (androidx.camera:camera-video, not served; the camera is a
// device), written from app/camera/CameraControllerImpl.kt. A recording takes a frame of the bound
// camera every 100 ms of real time on a thread of its own, as a camera does (the stand-in camera sees a
// plain picture: a grey that brightens over time) and, when it stops, writes them as an H.264 MP4 video
// (through JCodec) into a new row of the MediaStore collection its output options name; the events go
// to the listener as CameraX sends them.
package androidx.camera.video

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.camera.core.UseCase
import androidx.core.util.Consumer
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture

class Quality private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField val SD = Quality(640, 480)
        @JvmField val HD = Quality(1280, 720)
    }
}

class FallbackStrategy private constructor(val quality: Quality) {
    companion object {
        @JvmStatic fun higherQualityOrLowerThan(quality: Quality) = FallbackStrategy(quality)
    }
}

class QualitySelector private constructor(val quality: Quality, val fallbackStrategy: FallbackStrategy) {
    companion object {
        @JvmStatic fun from(quality: Quality, fallbackStrategy: FallbackStrategy) = QualitySelector(quality, fallbackStrategy)
    }
}

class MediaStoreOutputOptions private constructor(
    val contentResolver: ContentResolver,
    val collectionUri: Uri,
    val contentValues: ContentValues,
) {
    class Builder(private val contentResolver: ContentResolver, private val collectionUri: Uri) {
        private var contentValues = ContentValues()
        fun setContentValues(contentValues: ContentValues) = apply { this.contentValues = contentValues }
        fun build() = MediaStoreOutputOptions(contentResolver, collectionUri, contentValues)
    }
}

class Recorder private constructor(val qualitySelector: QualitySelector?) {
    internal var videoCapture: VideoCapture<Recorder>? = null

    fun prepareRecording(context: Context, outputOptions: MediaStoreOutputOptions) = PendingRecording(this, outputOptions)

    class Builder {
        private var qualitySelector: QualitySelector? = null
        fun setQualitySelector(selector: QualitySelector) = apply { qualitySelector = selector }
        fun build() = Recorder(qualitySelector)
    }
}

class VideoCapture<T> private constructor(val output: T, val mirrorMode: Int) : UseCase() {
    class Builder<T>(private val output: T) {
        private var mirrorMode = 0
        fun setMirrorMode(mirrorMode: Int) = apply { this.mirrorMode = mirrorMode }
        fun build() = VideoCapture(output, mirrorMode).also { (output as? Recorder)?.videoCapture = it as VideoCapture<Recorder> }
    }
}

class PendingRecording internal constructor(private val recorder: Recorder, private val options: MediaStoreOutputOptions) {
    fun start(listenerExecutor: Executor, listener: Consumer<VideoRecordEvent>): Recording =
        Recording(recorder, options, listenerExecutor, listener).also { it.begin() }
}

class RecordingStats(val recordedDurationNanos: Long, val numBytesRecorded: Long)

class OutputResults(val outputUri: Uri)

open class VideoRecordEvent internal constructor(val recordingStats: RecordingStats) {
    class Start internal constructor(stats: RecordingStats) : VideoRecordEvent(stats)
    class Status internal constructor(stats: RecordingStats) : VideoRecordEvent(stats)
    class Finalize internal constructor(stats: RecordingStats, val outputResults: OutputResults, val error: Int) :
        VideoRecordEvent(stats) {
        companion object {
            const val ERROR_NONE = 0
            const val ERROR_UNKNOWN = 1
            const val ERROR_SOURCE_INACTIVE = 4
            const val ERROR_NO_VALID_DATA = 8
        }
    }
}

class Recording internal constructor(
    private val recorder: Recorder,
    private val options: MediaStoreOutputOptions,
    private val executor: Executor,
    private val listener: Consumer<VideoRecordEvent>,
) : AutoCloseable {
    /** The camera's own thread, on which it takes its frames and writes the video, in real time. */
    private val camera = Executors.newSingleThreadScheduledExecutor()
    private val frames = mutableListOf<Int>()
    private var finished = false

    /** The recording's length is that of its frames. */
    private fun stats() = RecordingStats(frames.size * FRAME_MILLIS * 1_000_000, 0)

    private fun takeFrame() {
        if (recorder.videoCapture?.camera == null) return finish(VideoRecordEvent.Finalize.ERROR_SOURCE_INACTIVE)
        frames += (64 + frames.size * 4).coerceAtMost(230)
        val stats = stats()
        executor.execute { listener.accept(VideoRecordEvent.Status(stats)) }
    }

    internal fun begin() {
        executor.execute { listener.accept(VideoRecordEvent.Start(stats())) }
        camera.scheduleAtFixedRate(::takeFrame, 0, FRAME_MILLIS, TimeUnit.MILLISECONDS)
    }

    fun stop() {
        if (!camera.isShutdown) camera.execute { finish(VideoRecordEvent.Finalize.ERROR_NONE) }
    }

    override fun close() = stop()

    private fun finish(reason: Int) {
        if (finished) return
        finished = true
        camera.shutdown()
        val stats = stats()
        val (uri, error) = runCatching { write(stats) to reason }.getOrElse { Uri.EMPTY to VideoRecordEvent.Finalize.ERROR_UNKNOWN }
        executor.execute { listener.accept(VideoRecordEvent.Finalize(stats, OutputResults(uri), if (frames.isEmpty()) VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA else error)) }
    }

    /** The frames as an MP4 file in a new row of the output's collection. */
    private fun write(stats: RecordingStats): Uri {
        if (frames.isEmpty()) return Uri.EMPTY
        val file = File.createTempFile("recording", ".mp4")
        val encoder = SequenceEncoder.createSequenceEncoder(file, (1000 / FRAME_MILLIS).toInt())
        frames.forEach { grey ->
            val picture = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB)
            picture.getPlaneData(0).fill((grey - 128).toByte())
            encoder.encodeNativeFrame(picture)
        }
        encoder.finish()
        val values = ContentValues(options.contentValues).apply {
            put(MediaStore.Video.Media.DURATION, stats.recordedDurationNanos / 1_000_000)
        }
        val uri = requireNotNull(options.contentResolver.insert(options.collectionUri, values))
        options.contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
        file.delete()
        return uri
    }

    private companion object {
        const val FRAME_MILLIS = 100L
        /** The stand-in camera's picture: small, so that a recording is a small file. */
        const val WIDTH = 160
        const val HEIGHT = 120
    }
}
