package chunk

import alsavia.PngChunkUtils
import apng.BlendOp
import apng.ColorType
import apng.DisposeOp
import apng.FrameControl
import apng2.EncodeMetadata
import app.bytes.readInt
import app.bytes.readShort
import app.bytes.readString
import com.linecorp.caldanor.apng.palette.Palette
import com.linecorp.caldanor.apng.palette.RGBColor
import java.io.ByteArrayOutputStream

/**
 * One chunk of a PNG or APNG file: its four-letter type and its data. [toBytes] gives the chunk as
 * the file holds it (length, type, data, CRC of type and data); `fromBytes` reads one back from
 * those bytes.
 */
sealed class PngChunk(val type: String) {
    abstract fun data(): ByteArray

    fun toBytes(): ByteArray {
        val data = data()
        val typeAndData = type.toByteArray(Charsets.US_ASCII) + data
        return int(data.size) + typeAndData + int(PngChunkUtils.computeCrc(typeAndData))
    }

    internal companion object {
        /** The data of a raw chunk (length, type, data, CRC). */
        fun dataOf(raw: ByteArray): ByteArray = raw.copyOfRange(8, 8 + raw.readInt(0))

        fun int(value: Int) = byteArrayOf((value shr 24).toByte(), (value shr 16).toByte(), (value shr 8).toByte(), value.toByte())

        fun short(value: Int) = byteArrayOf((value shr 8).toByte(), value.toByte())
    }
}

/** IHDR: the image's size, bit depth and colour type. */
class HeaderChunk(val width: Int, val height: Int, val bitDepth: Int, val colorType: Int) : PngChunk("IHDR") {
    override fun data(): ByteArray = int(width) + int(height) + byteArrayOf(bitDepth.toByte(), colorType.toByte(), 0, 0, 0)

    companion object {
        fun fromBytes(raw: ByteArray): HeaderChunk = dataOf(raw).let {
            HeaderChunk(it.readInt(0), it.readInt(4), it[8].toInt() and 0xff, it[9].toInt() and 0xff)
        }

        internal fun from(metadata: EncodeMetadata) =
            HeaderChunk(metadata.width, metadata.height, metadata.bitDepth, metadata.colorType.value)
    }
}

/** PLTE: the palette of an indexed image, three bytes a colour. */
class PaletteChunk(val colors: List<RGBColor>) : PngChunk("PLTE") {
    override fun data(): ByteArray = ByteArrayOutputStream().also { out ->
        colors.forEach { out.write(byteArrayOf(it.red, it.green, it.blue)) }
    }.toByteArray()

    companion object {
        fun fromBytes(raw: ByteArray): PaletteChunk = dataOf(raw).let { data ->
            PaletteChunk((0 until data.size / 3).map { i ->
                RGBColor.fromRGB(data[3 * i].toInt() and 0xff, data[3 * i + 1].toInt() and 0xff, data[3 * i + 2].toInt() and 0xff)
            })
        }

        fun from(palette: Palette) = PaletteChunk(palette.colors.toList())
    }
}

/** acTL: the number of frames and how many times the animation plays (0 = forever). */
class AnimationControlChunk(val numFrames: Int, val numPlays: Int) : PngChunk("acTL") {
    override fun data(): ByteArray = int(numFrames) + int(numPlays)

    companion object {
        fun fromBytes(raw: ByteArray): AnimationControlChunk = dataOf(raw).let { AnimationControlChunk(it.readInt(0), it.readInt(4)) }

        internal fun from(metadata: EncodeMetadata) = AnimationControlChunk(metadata.numberOfFrames, metadata.loops)
    }
}

/** fcTL: the size, place, delay and disposal of one frame. */
class FrameControlChunk(val frameControl: FrameControl) : PngChunk("fcTL") {
    override fun data(): ByteArray = with(frameControl) {
        int(sequenceNo) + int(width) + int(height) + int(xOffset) + int(yOffset) + short(delayNum.toInt()) +
            short(delayDen.toInt()) + byteArrayOf(disposeOp.value.toByte(), blendOp.value.toByte())
    }

    companion object {
        fun fromBytes(raw: ByteArray): FrameControlChunk = dataOf(raw).let {
            FrameControlChunk(FrameControl(
                sequenceNo = it.readInt(0), width = it.readInt(4), height = it.readInt(8), xOffset = it.readInt(12),
                yOffset = it.readInt(16), delayNum = it.readShort(20), delayDen = it.readShort(22),
                disposeOp = DisposeOp.fromValue(it[24].toInt()), blendOp = BlendOp.fromValue(it[25].toInt()),
            ))
        }

        fun create(frameControl: FrameControl) = FrameControlChunk(frameControl)
    }
}

/** IDAT: compressed image data of the first frame ([length] bytes of [data]). */
class ImageDataChunk(private val data: ByteArray, private val length: Int) : PngChunk("IDAT") {
    override fun data(): ByteArray = data.copyOf(length)
}

/** fdAT: compressed image data of a later frame, after its sequence number. */
class FrameDataChunk(val sequenceNumber: Int, private val data: ByteArray, private val length: Int) : PngChunk("fdAT") {
    override fun data(): ByteArray = int(sequenceNumber) + data.copyOf(length)
}

/** IEND: the end of the file. */
class EndChunk : PngChunk("IEND") {
    override fun data(): ByteArray = ByteArray(0)
}

/** tRNS of an indexed image: the palette entries at [transparentIndices] are fully transparent. */
class Marker(val colorType: ColorType, private val transparentIndices: List<Int>) : PngChunk("tRNS") {
    override fun data(): ByteArray =
        ByteArray((transparentIndices.maxOrNull() ?: -1) + 1) { if (it in transparentIndices) 0 else 0xff.toByte() }
}

/** Any other chunk, kept as its type and data. */
class UnknownChunk(type: String, private val data: ByteArray) : PngChunk(type) {
    override fun data(): ByteArray = data

    companion object {
        fun fromBytes(raw: ByteArray) = UnknownChunk(raw.readString(4, 4), dataOf(raw))
    }
}
