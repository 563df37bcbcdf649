package video

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import app.video.util.VideoFrame
import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.video.model.TimeRange
import java.io.Closeable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import video.decoder.CodecOutputSurface
import video.decoder.VideoDecoder

/**
 * Reads chosen frames of a video through the app's decoder: [open] starts the decoder on the video,
 * [extractFrames] gives the frames at the asked times (ascending, in microseconds) at the opened size
 * with the filters drawn, and [close] releases both. The video screens [prepare] it instead and give
 * the size with the frames they ask for.
 */
class VideoFrameExtractor : Closeable {
    private var decoder: VideoDecoder? = null
    private var surface: CodecOutputSurface? = null
    private var size: Size? = null

    var durationMicros: Long = 0L
        private set

    fun open(context: Context, uri: Uri, size: Size, filters: List<Filter>) {
        val surface = CodecOutputSurface(context, size, filters)
        val decoder = try {
            VideoDecoder(context, uri).apply {
                setOutputSurface(surface.surface)
                setEndOfStreamListener(surface)
                start()
            }
        } catch (e: Throwable) {
            surface.release()
            throw e
        }
        this.surface = surface
        this.decoder = decoder
        this.size = size
        durationMicros = decoder.durationUs
    }

    private var prepared: ((Size) -> Unit)? = null

    val durationUs: Long
        get() = durationMicros

    fun prepare(context: Context, uri: Uri, filterItem: List<Filter>) {
        durationMicros = VideoDecoder(context, uri).run { durationUs.also { release() } }
        prepared = { open(context, uri, it, filterItem) }
    }

    /** The frames of [timeRange], [fps] a second, at [thumbnailSize]. */
    fun extractFrames(timeRange: TimeRange, fps: Int, thumbnailSize: Size): Flow<VideoFrame>? {
        if (decoder == null) prepared?.invoke(thumbnailSize)
        val surface = surface ?: return null
        val timesUs = (timeRange.startTimeUs until timeRange.endTimeUs step 1_000_000L / fps).toList()
        return decoder?.decodeFramesWithTimes(timesUs, surface, thumbnailSize, Dispatchers.Default)?.map { VideoFrame(it.bitmap, it.timeUs) }
    }

    fun extractFrames(timesUs: List<Long>): Flow<Bitmap>? {
        val surface = surface ?: return null
        return decoder?.decodeFramesWithTimes(timesUs, surface, size, Dispatchers.Default)?.mapNotNull { it.bitmap }
    }

    override fun close() {
        decoder?.release()
        surface?.release()
        decoder = null
        surface = null
    }
}
