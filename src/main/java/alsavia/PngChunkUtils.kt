/*
 * Helpers for raw PNG chunk data: big-endian byte conversion, the PNG signature, CRC32 checks of a
 * chunk laid out as length, type, data and CRC, and a fixed 255-color palette. One shared CRC32
 * instance is reset on each computeCrc call, so calls must not overlap.
 */
package alsavia

import app.bytes.readInt
import com.linecorp.caldanor.apng.palette.RGBColor
import java.util.zip.CRC32

object PngChunkUtils {

    val pngSignature: ByteArray
        get() = PNG_SIGNATURE

    val String.toBytes: ByteArray
        get() = this.toByteArray(Charsets.US_ASCII)

    /**
     * Big-endian, high byte first: 0x1234 gives 0x12, 0x34.
     */
    fun Short.toBytes(): ByteArray {
        return byteArrayOf(
            (this.toInt() shr 8).toByte(),
            this.toByte()
        )
    }

    fun Int.toBytes(): ByteArray {
        return byteArrayOf(
            (this shr 24).toByte(),
            (this shr 16).toByte(),
            (this shr 8).toByte(),
            this.toByte()
        )
    }

    /**
     * Reads the length from the first four bytes and the stored CRC from the last four, then
     * computes the CRC over type plus data from offset 4 for length + 4 bytes; for example, 13
     * data bytes means 17 bytes are checked.
     */
    fun isValidChunk(chunkData: ByteArray): Boolean {
        val chunkLength = chunkData.readInt(0)
        val expectedCrc = chunkData.readInt(chunkData.size - Int.SIZE_BYTES)
        val computedCrc = computeCrc(chunkData, Int.SIZE_BYTES, chunkLength + Int.SIZE_BYTES)
        return computedCrc == expectedCrc
    }

    /**
     * A negative offset or a range past the end throws IllegalArgumentException, and the returned
     * 32-bit CRC may be negative as an Int.
     */
    fun computeCrc(rawData: ByteArray, offset: Int = 0, length: Int = rawData.size): Int {
        require(offset >= 0) { "The offset must be greater than 0" }
        require(offset + length <= rawData.size) {
            "The input range is out of the rawData"
        }
        crc.reset()
        crc.update(rawData, offset, length)
        return crc.value.toInt()
    }

    /**
     * Begins with a 6x6x6 cube of 216 colors in steps of 51 (0 to 255), then appends the red,
     * green, blue and gray ramps.
     */
    fun createDefaultPalette(): List<RGBColor> {
        val ret = mutableListOf<RGBColor>()
        for (r in 0 until 6) {
            for (g in 0 until 6) {
                for (b in 0 until 6) {
                    ret.add(
                        RGBColor.fromRGB(
                            r * 51, g * 51, b * 51
                        )
                    )
                }
            }
        }
        ret += createPalette(PaletteType.Red)
        ret += createPalette(PaletteType.Green)
        ret += createPalette(PaletteType.Blue)
        ret += createPalette(PaletteType.GrayScale)
        return ret
    }

    /**
     * Levels are i * 0x11 for i in 1..14, skipping multiples of 3 because those are already cube
     * values (3 * 0x11 = 51). That leaves 10 levels per color ramp, while gray also skips i = 1
     * and keeps 9.
     */
    private fun createPalette(type: PaletteType): List<RGBColor> {
        val ret = mutableListOf<RGBColor>()
        for (i in 1..14) {
            if (i % 3 == 0) {
                continue
            }
            if (type == PaletteType.GrayScale && i == 1) {
                continue
            }
            ret.add(
                RGBColor.fromRGB(
                    when (type) {
                        PaletteType.Red, PaletteType.GrayScale -> i * 0x11
                        else -> 0
                    },
                    when (type) {
                        PaletteType.GrayScale, PaletteType.Green -> i * 0x11
                        else -> 0
                    },
                    when (type) {
                        PaletteType.GrayScale, PaletteType.Blue -> i * 0x11
                        else -> 0
                    }
                )
            )
        }
        return ret
    }

    private enum class PaletteType {
        Red,
        Green,
        Blue,
        GrayScale
    }

    private val PNG_SIGNATURE =
        byteArrayOf(0x89.toByte(), 0x50.toByte(), 0x4E.toByte(), 0x47.toByte(), 0x0D.toByte(), 0x0A.toByte(), 0x1A.toByte(), 0x0A.toByte())
    private val crc = CRC32()
}
