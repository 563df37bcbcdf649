/*
 * Exercises LcsApngEncoder and AnimatedStickerIntegrityValidationUsecase under Robolectric.
 * frame() builds solid frames with a 10×10 transparent corner, and encode() writes them into
 * TemporaryFolder files. The tests then inspect the output through PngChunkReader chunks,
 * BitmapFactory decoding and the validator. They cover an adaptive palette with native dithering,
 * dithered against flat output on the encoder's own palette, grayscale output, and each rejection
 * the validator reports.
 */
package com.linecorp.caldanor.animated

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import animatedsticker.apng.AnimatedStickerIntegrityValidationUsecase
import animatedsticker.apng.ValidationResult
import apng.ColorType
import apng2.EncodeStatus
import apng2.EncoderConfig
import apng2.LcsApngEncoder
import app.png.PngChunkReader
import chunk.AnimationControlChunk
import chunk.FrameControlChunk
import chunk.HeaderChunk
import chunk.PaletteChunk
import color.quantize.MedianCutQuantizer
import com.linecorp.caldanor.apng.palette.Palette
import com.linecorp.caldanor.apng.palette.RGBColor
import dither.DitherType
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The APNG encoder, its palette and dithering, and the checks an animated sticker must pass. */
@RunWith(RobolectricTestRunner::class)
class ApngEncoderRulesTest {
    /**
     * TemporaryFolder deletes every file it created once each test ends.
     */
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * The default 318×263 size is the one the validator accepts; the 100×100 case relies on that.
     */
    private fun frame(color: Int, width: Int = 318, height: Int = 263) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            eraseColor(color)
            // a transparent corner, as a sticker's outline leaves
            for (x in 0 until 10) for (y in 0 until 10) setPixel(x, y, Color.TRANSPARENT)
        }

    /**
     * Returns encodeImages' result, whose status and encoded frame count the tests read.
     */
    private fun encode(
        file: File, frames: List<Bitmap>, ditherType: DitherType, loops: Int = 1, palette: Palette? = null,
        colorType: ColorType = ColorType.Indexed,
    ) = runBlocking {
        // Width and height come from the first frame, so every frame must share its size;
        // durationMs of 1000 is the whole animation.
        val config = EncoderConfig(
            width = frames[0].width, height = frames[0].height, colorType = colorType,
            numberOfFrames = frames.size, loops = loops, ditherType = ditherType, durationMs = 1000,
        )
        // palette stays null unless a test passes one, and only the adaptive test does.
        LcsApngEncoder(file.outputStream(), config, palette).run {
            // close() runs right after encoding, so the stream is finished before any test reads
            // the file.
            encodeImages(frames.asFlow()).also { close() }
        }
    }

    @Test
    fun indexedFramesWithAdaptivePaletteAndDitherMakeAValidSticker() {
        val colors = listOf(Color.RED, Color.rgb(30, 120, 240), Color.rgb(250, 200, 10), Color.GREEN, Color.rgb(120, 60, 200))
        // Median cut is asked for at most 255 colours; with five distinct inputs, the palette
        // holds exactly those five.
        val palette = Palette(
            MedianCutQuantizer().quantize(colors.map { RGBColor.fromInt(it) }.toTypedArray(), 255).toList()
        )
        val file = temp.newFile("sticker.png")
        val result = encode(file, colors.map { frame(it) }, DitherType.NativeFloydSteinberg, palette = palette)

        assertEquals(EncodeStatus.SuccessStatus, result.status)
        // One encoded frame per input colour.
        assertEquals(5, result.numberOfEncodedFrames)
        assertEquals(ValidationResult.Valid, runBlocking { AnimatedStickerIntegrityValidationUsecase().validate(file) })
        // Reads every chunk of the file in order, starting with the header chunk.
        val chunks = runBlocking { file.inputStream().use { PngChunkReader().readFrom(it) } }
        val header = chunks.first() as HeaderChunk
        // The IHDR values must match the frames' size and the indexed colour type.
        assertEquals(listOf(318, 263, ColorType.Indexed.value), listOf(header.width, header.height, header.colorType))
        // The acTL frame count must match the five inputs.
        assertEquals(5, chunks.filterIsInstance<AnimationControlChunk>().single().numFrames)
        // the frames share the second's delays, the last one taking the remainder
        assertEquals(listOf(200, 200, 200, 200, 200), chunks.filterIsInstance<FrameControlChunk>().map { it.frameControl.delayMs })
        // five exact colours fit the palette: the first frame decodes to its colour, its corner stays transparent
        assertEquals(6, chunks.filterIsInstance<PaletteChunk>().single().colors.size)
        // decodeFile returns only the default image, which is the first frame.
        val first = BitmapFactory.decodeFile(file.path)
        // (100, 100) lies outside the transparent corner, so it keeps the first frame's red
        // exactly.
        assertEquals(Color.RED, first.getPixel(100, 100))
        // (2, 2) lies in the 10×10 corner, so its alpha must be 0; that transparent entry is the
        // sixth palette colour beside the five.
        assertEquals(0, Color.alpha(first.getPixel(2, 2)))
    }

    @Test
    fun ditheringSpreadsAColourTheDefaultPaletteLacksOverTheColoursAroundIt() {
        // grey 0x80 lies between the default palette's 0x77 and 0x88 greys
        val grey = Color.rgb(128, 128, 128)
        val dithered = temp.newFile("dithered.png")
        val flat = temp.newFile("flat.png")
        // Both files get the same 64×64 grey frames, and only the dither type differs.
        encode(dithered, List(5) { frame(grey, 64, 64) }, DitherType.FloydSteinberg)
        encode(flat, List(5) { frame(grey, 64, 64) }, DitherType.NoDither)

        // Returns the red channel of every pixel from 16 to 63 on both axes, which is 2304 samples
        // clear of the transparent corner; the mean itself is taken in the assertion.
        fun meanGrey(file: File) = BitmapFactory.decodeFile(file.path).let { bitmap ->
            (16 until 64).flatMap { x -> (16 until 64).map { y -> Color.red(bitmap.getPixel(x, y)) } }
        }
        // Without dithering, every pixel maps to the same nearest palette grey.
        assertEquals(1, meanGrey(flat).distinct().size)
        // Dithering mixes neighbouring palette greys, so more than one value appears.
        assertTrue(meanGrey(dithered).distinct().size > 1)
        // The mix must average to 128 within ±2, which keeps the grey level the frames asked for.
        assertEquals(128.0, meanGrey(dithered).average(), 2.0)
    }

    @Test
    fun grayscaleFramesEncodeOneGreySamplePerPixel() {
        val grey = Color.rgb(128, 128, 128)
        val file = temp.newFile("grey.png")
        // The grayscale colour type skips the palette entirely.
        val result = encode(file, List(5) { frame(grey, 64, 64) }, DitherType.NoDither, colorType = ColorType.Grayscale)
        assertEquals(EncodeStatus.SuccessStatus, result.status)
        // A 128 grey sample decodes back to the exact input colour at (32, 32).
        assertEquals(grey, BitmapFactory.decodeFile(file.path).getPixel(32, 32))
    }

    @Test
    fun stickerChecksRefuseWhatTheStoreDoesNotTake() = runBlocking {
        val validator = AnimatedStickerIntegrityValidationUsecase()
        // loops = 0 produces an endless loop, which the validator reports together with its value.
        val endless = temp.newFile("endless.png").also { encode(it, List(5) { frame(Color.BLUE) }, DitherType.NoDither, loops = 0) }
        assertEquals(ValidationResult.InvalidLoopSetting(0), validator.validate(endless))
        // Three frames are rejected, and the count comes back in the result.
        val fewFrames = temp.newFile("few.png").also { encode(it, List(3) { frame(Color.BLUE) }, DitherType.NoDither) }
        assertEquals(ValidationResult.InvalidNumberOfFrames(3), validator.validate(fewFrames))
        // A 100×100 sticker is rejected with its dimensions.
        val wrongSize = temp.newFile("size.png").also { encode(it, List(5) { frame(Color.BLUE, 100, 100) }, DitherType.NoDither) }
        assertEquals(ValidationResult.InvalidDimension(100, 100), validator.validate(wrongSize))
        // noise does not compress: 20 frames of it pass the 1 MiB limit
        val random = Random(1)
        // OR-ing 0xff into the top byte makes every noise pixel opaque, so only the colour varies.
        val noisy = List(20) { Bitmap.createBitmap(IntArray(318 * 263) { random.nextInt() or (0xff shl 24) }, 318, 263, Bitmap.Config.ARGB_8888) }
        val large = temp.newFile("large.png").also { encode(it, noisy, DitherType.NoDither) }
        // The validator reports the file's actual length in bytes.
        assertEquals(ValidationResult.SizeExceededLimit(large.length()), validator.validate(large))
        // Plain text is rejected as not an APNG.
        val notPng = temp.newFile("text.png").apply { writeText("not an image") }
        assertEquals(ValidationResult.NotApng, validator.validate(notPng))
    }
}
