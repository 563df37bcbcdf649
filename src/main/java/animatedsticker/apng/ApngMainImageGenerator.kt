/*
 * Renders an APNG file into a new 240x240 APNG named main.png in a given folder, optionally
 * drawing one decoded overlay image on top of every frame. generateMainImage reads the source's
 * PNG chunks to build the encoder config and an optional palette. It extracts frames scaled with
 * fit-center and streams them through a cold flow into the encoder. The output keeps the source's
 * header color type, frame count and loop count. The campaign stream is consumed by the first
 * call, so later calls get no overlay.
 */
package animatedsticker.apng

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.Size
import app.pridavia.ApngFrameExtractor
import app.pridavia.ScaleConfig
import app.extension.BitmapScaleType
import app.png.PngChunkReader
import apng.ColorType
import apng2.LcsApngEncoder
import apng2.EncoderConfig
import chunk.AnimationControlChunk
import chunk.FrameControlChunk
import chunk.HeaderChunk
import chunk.PaletteChunk
import chunk.PngChunk
import com.linecorp.caldanor.apng.palette.Palette
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import logging.Logger2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flow

/**
 * Generates a 240x240 main image from an APNG file, optionally drawing
 * a campaign frame image over every frame of the animation.
 */
class ApngMainImageGenerator(
    private val source: File,
    private val campaignFrame: InputStream? = null,
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Draws base and then frameBitmap, both at the origin, onto a fresh ARGB_8888 bitmap the size
     * of base, so the overlay is neither scaled nor centered and anything past base's bounds is
     * cut off.
     */
    private fun overlayFrame(base: Bitmap, frameBitmap: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(base, 0f, 0f, null)
        canvas.drawBitmap(frameBitmap, 0f, 0f, null)
        return result
    }

    @Suppress("MagicNumber")
    private fun buildConfig(pngChunks: List<PngChunk>): EncoderConfig {
        // The first chunk must be the header and an acTL chunk must exist, or the casts throw;
        // durationMs sums every fcTL delay, e.g. three frames of 100 give 300.
        val header = pngChunks.first() as HeaderChunk
        val actl = pngChunks.firstOrNull { it.type == "acTL" } as AnimationControlChunk

        return EncoderConfig(
            width = 240,
            height = 240,
            colorType = ColorType.fromValue(header.colorType),
            numberOfFrames = actl.numFrames,
            loops = actl.numPlays,
            durationMs = pngChunks.filterIsInstance<FrameControlChunk>().sumOf { it.frameControl.delayMs.toLong() }
        )
    }

    private fun buildPalette(pngChunks: List<PngChunk>): Palette? {
        val paletteChunk = pngChunks.firstOrNull { it.type == "PLTE" } as? PaletteChunk ?: return null
        // toMutableList works on a new list, so removing a color leaves the chunk unchanged; the
        // check at index 1 needs at least two colors.
        val paletteColors = paletteChunk.colors.toMutableList()
        if (paletteColors.first() == paletteColors[1]) {
            // Drop a leading color that duplicates the one after it
            paletteColors.removeAt(0)
        }
        return Palette(paletteColors)
    }

    suspend fun generateMainImage(destinationFolder: File): File = withContext(coroutineDispatcher) {
        // Checked first so nothing is read or created for a bad destination.
        if (!destinationFolder.isDirectory) {
            throw IllegalArgumentException("Destination is not a folder")
        }
        val pngChunkReader = PngChunkReader(coroutineDispatcher)
        val frameExtractor = ApngFrameExtractor.createFromFile(
            source.absolutePath, ScaleConfig.SizedScale(Size(240, 240), BitmapScaleType.FitCenter),
            reuseBitmap = false
        )
        val chunks = FileInputStream(source).use { pngChunkReader.readFrom(it) }
        val resultFile = File(destinationFolder, "main.png")
        val config = buildConfig(chunks)
        val palette = buildPalette(chunks)
        val encoder = LcsApngEncoder(FileOutputStream(resultFile), config, palette)

        // The stream is closed after decoding; if decoding yields null, frames pass through
        // without an overlay.
        val imageFrameBitmap = campaignFrame?.use { BitmapFactory.decodeStream(it) }

        // Emits each frame taken at its start time, with the campaign frame drawn over it when present
        val sourceFlow = flow {
            // position is the running sum of earlier frame durations, so durations 100 and 150
            // read frames at 0, 100 and 250.
            var position = 0
            repeat(config.numberOfFrames) { index ->
                val frame = frameExtractor.getFrame(position.toLong())
                val mergedFrame = if (imageFrameBitmap == null) {
                    frame
                } else {
                    frame?.let {
                        overlayFrame(frame, imageFrameBitmap)
                    }
                }
                // Missing frames are skipped rather than replaced, so fewer than numberOfFrames
                // frames can reach the encoder.
                if (mergedFrame != null) {
                    emit(mergedFrame)
                } else {
                    Logger2.i("Couldn't get frame at $position")
                }
                position += config.getFrameDuration(index)
            }
        }

        // The flow is cold, so frames are extracted only while it is collected; resultFile is
        // returned whatever result.status reports.
        val result = encoder.encodeImages(sourceFlow)
        encoder.close()
        Logger2.debug("New main image is at ${resultFile.absolutePath}, result: ${result.status}")
        resultFile
    }
}
