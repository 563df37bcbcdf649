/*
 * Decodes animated PNG images for Coil. The factory peeks at the source to test for the APNG
 * format and creates a decoder only when the test passes. The decoder builds an ApngDrawable from
 * an asset path, a resource id or the fully read bytes. If the request carries an animation
 * controller, the drawable is attached to it before being returned.
 */
package app.apng

import apng.ApngDrawable
import coil.ImageLoader
import coil.decode.AssetMetadata
import coil.decode.DecodeResult
import coil.decode.Decoder
import coil.decode.ImageSource
import coil.decode.ResourceMetadata
import coil.fetch.SourceResult
import coil.request.Options
import com.github.penfeizhou.animation.apng.decode.APNGParser
import com.github.penfeizhou.animation.io.StreamReader
import com.github.penfeizhou.animation.loader.ByteBufferLoader
import java.io.IOException
import java.nio.ByteBuffer
import logging.CompositeLogger
import logging.LogTag
import okio.BufferedSource
import logging.Logger2 as Logger

class ApngDecoder(
    private val source: ImageSource,
    private val options: Options
): Decoder {
    override suspend fun decode(): DecodeResult {
        // Asset and resource sources are handed over by path or id, so their bytes are not read
        // here; every other source is read into memory.
        val drawable = when (val metadata = source.metadata) {
            is AssetMetadata -> {
                ApngDrawable(options.context, metadata.filePath)
            }

            is ResourceMetadata -> {
                ApngDrawable(options.context, metadata.resId)
            }

            else -> {
                val buffer = readBuffer(source)
                ApngDrawable(object : ByteBufferLoader() {
                    override fun getByteBuffer(): ByteBuffer = buffer
                })
            }
        }
        options.parameters.animationController?.let {
            it.attachDrawable(drawable)
        }
        return DecodeResult(
            drawable = drawable,
            isSampled = false
        )
    }

    private fun readBuffer(source: ImageSource) : ByteBuffer {
        // Reads the whole stream and closes it; the loader below then serves this same buffer each
        // time it is asked.
        val bytes = source.source().use { it.readByteArray() }
        return ByteBuffer.wrap(bytes)
    }

    class Factory : Decoder.Factory {
        private fun isApng(source: BufferedSource): Boolean {
            return try {
                // peek() reads ahead without consuming bytes, so the decoder later still sees the
                // full stream.
                APNGParser.isAPNG(StreamReader(source.peek().inputStream()))
            } catch (e: Exception) {
                // Only I/O and illegal-state errors are logged and treated as not APNG; any other
                // exception propagates to the caller.
                when (e) {
                    is IOException,
                    is IllegalStateException -> {
                        Logger.e(e)
                        CompositeLogger.error(e, LogTag.APNG_DECODER_ERROR, "CoilApngDecoder: Error when checking source is APNG")
                        false
                    }
                    else -> throw e
                }
            }
        }

        override fun create(
            result: SourceResult,
            options: Options,
            imageLoader: ImageLoader
        ): Decoder? {
            val isApng = isApng(result.source.source())
            if (!isApng) {
                return null
            }
            return ApngDecoder(result.source, options)
        }

        /**
         * Every Factory instance is equal to every other, which matches the class-based hashCode.
         */
        override fun equals(other: Any?) = other is Factory

        override fun hashCode() = Factory::class.java.hashCode()
    }
}
