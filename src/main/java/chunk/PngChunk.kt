package chunk

import alsavia.PngChunkUtils
import alsavia.PngChunkUtils.toBytes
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
 * One chunk of a PNG file: a 4-byte length, the 4-letter type, the data, and a CRC over type and
 * data.
 */
abstract class PngChunk(val type: String) {
    abstract val data: ByteArray

    fun toBytes(): ByteArray {
        val body = type.toBytes + data
        return ByteArrayOutputStream(body.size + 8).apply {
            write(data.size.toBytes())
            write(body)
            write(PngChunkUtils.computeCrc(body).toBytes())
        }.toByteArray()
    }

    companion object {
        /** The data of a whole chunk (length, type, data, CRC) as read from a file. */
        internal fun ByteArray.chunkData(): ByteArray {
            require(size >= 12 && PngChunkUtils.isValidChunk(this)) { "The chunk is corrupted" }
            return copyOfRange(8, 8 + readInt(0))
        }
    }
}

class UnknownChunk(type: String, override val data: ByteArray) : PngChunk(type) {
    companion object {
        fun fromBytes(bytes: ByteArray) = UnknownChunk(bytes.readString(4, 4), bytes.chunkData())
    }
}

/** IHDR: the image size and pixel format. */
class HeaderChunk(
    val width: Int,
    val height: Int,
    val bitDepth: Int,
    val colorType: Int,
) : PngChunk("IHDR") {
    override val data: ByteArray
        // compression, filter and interlace methods are all 0
        get() = width.toBytes() + height.toBytes() + byteArrayOf(bitDepth.toByte(), colorType.toByte(), 0, 0, 0)

    companion object {
        internal fun from(metadata: EncodeMetadata) =
            HeaderChunk(metadata.width, metadata.height, metadata.bitDepth, metadata.colorType.value)

        fun fromBytes(bytes: ByteArray): HeaderChunk {
            val data = bytes.chunkData()
            return HeaderChunk(data.readInt(0), data.readInt(4), data[8].toInt(), data[9].toInt())
        }
    }
}

/** acTL: the number of frames and how many times they play (0 plays for ever). */
class AnimationControlChunk(val numFrames: Int, val numPlays: Int) : PngChunk("acTL") {
    override val data: ByteArray
        get() = numFrames.toBytes() + numPlays.toBytes()

    companion object {
        internal fun from(metadata: EncodeMetadata) = AnimationControlChunk(metadata.numberOfFrames, metadata.loops)

        fun fromBytes(bytes: ByteArray): AnimationControlChunk {
            val data = bytes.chunkData()
            return AnimationControlChunk(data.readInt(0), data.readInt(4))
        }
    }
}

/** PLTE: three bytes (R, G, B) a colour. */
class PaletteChunk(val colors: List<RGBColor>) : PngChunk("PLTE") {
    override val data: ByteArray
        get() = colors.flatMap { listOf(it.red, it.green, it.blue) }.toByteArray()

    companion object {
        fun from(palette: Palette) = PaletteChunk(palette.colors.toList())

        fun fromBytes(bytes: ByteArray): PaletteChunk {
            val data = bytes.chunkData()
            return PaletteChunk(List(data.size / 3) {
                RGBColor.fromRGB(data[it * 3].toInt() and 0xff, data[it * 3 + 1].toInt() and 0xff, data[it * 3 + 2].toInt() and 0xff)
            })
        }
    }
}

/** tRNS: the palette entries at [transparentIndices] are fully transparent, the others opaque. */
class TransparencyChunk(private val colorType: ColorType, private val transparentIndices: List<Int>) : PngChunk("tRNS") {
    override val data: ByteArray
        get() {
            require(colorType == ColorType.Indexed) { "Only indexed colour is marked by palette index" }
            return ByteArray(transparentIndices.max() + 1) { if (it in transparentIndices) 0 else -1 }
        }
}

/** fcTL: where a frame goes, how long it shows and how it is disposed and blended. */
class FrameControlChunk(val frameControl: FrameControl) : PngChunk("fcTL") {
    override val data: ByteArray
        get() = with(frameControl) {
            sequenceNo.toBytes() + width.toBytes() + height.toBytes() + xOffset.toBytes() + yOffset.toBytes() +
                delayNum.toBytes() + delayDen.toBytes() + byteArrayOf(disposeOp.value.toByte(), blendOp.value.toByte())
        }

    companion object {
        fun create(frameControl: FrameControl) = FrameControlChunk(frameControl)

        fun fromBytes(bytes: ByteArray): FrameControlChunk {
            val data = bytes.chunkData()
            return FrameControlChunk(
                FrameControl(
                    sequenceNo = data.readInt(0),
                    width = data.readInt(4),
                    height = data.readInt(8),
                    xOffset = data.readInt(12),
                    yOffset = data.readInt(16),
                    delayNum = data.readShort(20),
                    delayDen = data.readShort(22),
                    disposeOp = DisposeOp.fromValue(data[24].toInt()),
                    blendOp = BlendOp.fromValue(data[25].toInt()),
                )
            )
        }
    }
}

/** IDAT: compressed image data of the first frame. */
class ImageDataChunk(compressedData: ByteArray, length: Int) : PngChunk("IDAT") {
    override val data: ByteArray = compressedData.copyOf(length)
}

/** fdAT: compressed data of a later frame, after its sequence number. */
class FrameDataChunk(sequenceNo: Int, compressedData: ByteArray, length: Int) : PngChunk("fdAT") {
    override val data: ByteArray = sequenceNo.toBytes() + compressedData.copyOf(length)
}

/** IEND: the end of the file. */
class EndChunk : PngChunk("IEND") {
    override val data = ByteArray(0)
}
