/*
 * Writes an animated PNG to the stream. The constructor writes the signature and header chunks.
 * encodeImages then turns each bitmap from a flow into raw data, optionally dithers it against the
 * palette, maps it to palette indices when indexed, passes it to ApngEncoder as a frame, and
 * finally writes the end chunk. The stream is shared: it is written here directly and also through
 * apngWriter, so each write depends on the earlier ones having finished.
 */
package apng2

import android.graphics.Bitmap
import apng.ColorType
import com.linecorp.caldanor.apng.ImageRawData
import com.linecorp.caldanor.apng.palette.Palette
import com.linecorp.caldanor.apng.transform.NativeIndexColorTransform
import com.linecorp.caldanor.apng.transform.dither.NativeFloydSteinbergDitherer
import app.sticker.convert.BitmapConverter
import app.sticker.convert.IdentityConverter
import app.sticker.convert.PaletteQuantizer
import dither.DitherType
import dither.FloydSteinbergDitherer
import java.io.OutputStream
import dither.ImageDitherer
import chunk.AnimationControlChunk
import chunk.EndChunk
import chunk.HeaderChunk
import chunk.TransparencyChunk
import chunk.PaletteChunk
import alsavia.PngChunkUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.count
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.withIndex
import logging.Logger2

class LcsApngEncoder(
    private val outputStream: OutputStream,
    private val config: EncoderConfig,
    palette: Palette? = null,
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    private val metadata = EncodeMetadata(config)
    private val palette = palette ?: if (metadata.colorType == ColorType.Indexed) {
        Palette(PngChunkUtils.createDefaultPalette())
    } else {
        null
    }

    private val apngWriter = ApngEncoder(metadata, outputStream)

    init {
        // Runs during construction so the header chunks come before any frame written by
        // apngWriter.addFrame.
        writeHeader()
    }

    fun close() {
        outputStream.close()
        apngWriter.close()
    }

    /**
     * Encode [Bitmap] to [ImageRawData] with buffer pre-fetch.
     */
    suspend fun encodeImages(sourceFlow: Flow<Bitmap>) = withContext(coroutineDispatcher) {
        val startTimestamp = System.currentTimeMillis()
        var count = 0

        // Catches failures from the pipeline and from the end chunk alike. If count() throws, the
        // assignment never happens, so an error result reports count 0.
        val result = runCatching {
            count = createEncodePipeline(sourceFlow).count()
            writeEndChunk()
        }

        val status = result.fold(
            onSuccess = {
                if (count == metadata.numberOfFrames) {
                    EncodeStatus.SuccessStatus
                } else {
                    val message = "The number of encoded images ($count) doesn't match with " +
                            "numberOfFrames (${metadata.numberOfFrames}) in metadata"
                    EncodeStatus.WarningStatus(message)
                }
            },
            onFailure = {
                EncodeStatus.ErrorStatus(it)
            }
        )

        val spentTime = System.currentTimeMillis() - startTimestamp
        return@withContext ApngEncodeResult(status, spentTime, count, metadata.colorType)
    }

    /**
     * The returned flow is cold, so nothing runs until count() in encodeImages collects it. Frames
     * reach addFrame in source order in both branches.
     */
    private fun createEncodePipeline(sourceFlow: Flow<Bitmap>): Flow<ImageRawData> {
        // The ditherer stays null for non-indexed output and for NoDither, so frames pass through
        // unchanged.
        val ditherer = if (metadata.colorType == ColorType.Indexed) {
            palette?.let {
                createDitherer(config.ditherType, it)
            }
        } else {
            null
        }

        val rawDataFlow = sourceFlow
            .buffer(1)
            .map { bitmap ->
                val label = "[Performance] Bitmap -> ImageRawData"
                val startTime = System.currentTimeMillis()
                Logger2.debug("+ $label")
                val raw = bitmapToRaw(bitmap)
                // The bitmap is recycled right after conversion, so it must not be used after this
                // point.
                bitmap.recycle()
                Logger2.debug("- $label spent ${System.currentTimeMillis() - startTime} ms")
                raw
            }

        val encoded = if (config.useParallelDither) {
            // Dithering runs concurrently in the scope; results are awaited in order.
            val scope = CoroutineScope(coroutineDispatcher)
            // Each frame's dither starts as an async job, and buffer(2) lets later frames dither
            // ahead of the consumer. Awaiting in arrival order keeps the frames in sequence.
            rawDataFlow
                .buffer(1)
                .map { scope.async { ditherer?.dither(it) ?: it } }
                .buffer(2)
                .map { applyIndexTransform(it.await()) }
                .onCompletion { scope.cancel() }
        } else {
            rawDataFlow
                .buffer(1)
                .map { ditherer?.dither(it) ?: it }
                .buffer(1)
                .map { applyIndexTransform(it) }
        }

        return encoded
            .withIndex()
            .onEach { (index, imageRawData) ->
                val delay = config.getFrameDuration(index)
                val label = "[Performance] ImageRawData -> Compress"
                val startTime = System.currentTimeMillis()
                Logger2.debug("+ $label")
                apngWriter.addFrame(imageRawData, delay.toShort())
                Logger2.debug("- $label spent ${System.currentTimeMillis() - startTime} ms")
            }
            .map { it.value }
    }

    private fun createDitherer(ditherType: DitherType, palette: Palette): ImageDitherer? {
        return when (ditherType) {
            DitherType.FloydSteinberg -> FloydSteinbergDitherer(palette)
            DitherType.NativeFloydSteinberg -> NativeFloydSteinbergDitherer(palette)
            DitherType.NoDither -> null
        }
    }

    private fun bitmapToRaw(bitmap: Bitmap): ImageRawData = BitmapConverter().convert(bitmap)

    private fun applyIndexTransform(data: ImageRawData): ImageRawData {
        val imageConverter = when {
            metadata.colorType != ColorType.Indexed -> IdentityConverter<ImageRawData>()
            config.useNativeIndex -> NativeIndexColorTransform(requireNotNull(palette))
            else -> PaletteQuantizer(requireNotNull(palette))
        }

        val tag =
            if (metadata.colorType == ColorType.Indexed) "Index" else "No Change"
        val label = "[Performance] ImageRawData -> $tag"
        val startTime = System.currentTimeMillis()
        Logger2.debug("+ $label")
        val converted = imageConverter.convert(data)
        Logger2.debug("- $label spent ${System.currentTimeMillis() - startTime} ms")
        return converted
    }

    private fun writeEndChunk() {
        outputStream.write(EndChunk().toBytes())
    }

    private fun writeHeader() {
        outputStream.write(PngChunkUtils.pngSignature)
        outputStream.write(HeaderChunk.from(metadata).toBytes())
        outputStream.write(AnimationControlChunk.from(metadata).toBytes())
        palette?.let {
            outputStream.write(PaletteChunk.from(it).toBytes())
        }

        if (metadata.colorType == ColorType.Indexed) {
            // In PNG, an indexed tRNS chunk lists alpha values per palette entry, so this single 0
            // makes palette entry 0 fully transparent.
            outputStream.write(TransparencyChunk(ColorType.Indexed, listOf(0)).toBytes())
        }
    }
}
