package video.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.util.Size
import android.view.Surface
import app.gl.render.FilterRenderer
import logging.Logger2 as Logger
import com.linecorp.caldanor.filter.core.Filter
import kotlinx.coroutines.channels.Channel

/**
 * Renders each decoded frame through the filters and hands it out as a Bitmap on a channel, where
 * null marks end of stream.
 */
class CodecOutputSurface(
    private val context: Context,
    private val outputSize: Size,
    private val filters: List<Filter>
) : SurfaceTexture.OnFrameAvailableListener, EndOfStreamListener {

    private val renderer = FilterRenderer(context, outputSize.width, outputSize.height, filters)

    // Use an unlimited capacity channel
    private val frameChannel = Channel<Bitmap?>(Channel.UNLIMITED)

    /**
     * The texture must exist before the SurfaceTexture that wraps it.
     */
    private val textureId: Int = renderer.createTexture()
    private val surfaceTexture = SurfaceTexture(textureId).apply {
        setOnFrameAvailableListener(this@CodecOutputSurface)
    }
    val surface: Surface = Surface(surfaceTexture)

    override fun onEndOfStream() {
        // Signal end of stream
        frameChannel.trySend(null)
    }

    suspend fun awaitNewFrame(): Bitmap? {
        // Wait for a frame to be available
        Logger.debug("Waiting for FrameAvailable")
        // Also yields null once the channel is closed and empty.
        return frameChannel.receiveCatching().getOrNull()
    }

    /**
     * Reads the last drawn frame again without waiting for a new one.
     */
    fun readBitmap(): Bitmap {
        return renderer.readPixels(outputSize.width, outputSize.height)
    }

    /**
     * Closing first lets pending awaitNewFrame calls finish with null; the renderer goes last
     * because it owns the texture.
     */
    fun release() {
        frameChannel.close()
        surface.release()
        surfaceTexture.release()
        renderer.release()  // Also release the filter renderer
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        Logger.debug("Frame available")
        renderer.drawFrame(surfaceTexture, textureId)

        // Extract the bitmap and send it to the channel
        val bitmap = renderer.readPixels(outputSize.width, outputSize.height)
        // Channel is unlimited, so trySend will not fail for lack of capacity
        frameChannel.trySend(bitmap)
    }
}
