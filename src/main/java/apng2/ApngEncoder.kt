/*
 * Writes APNG frame chunks to a stream, one frame per addFrame call. Each call emits a
 * frame-control chunk, then turns every pixel row into a filter-prefixed scanline, deflates the
 * rows and writes the compressed bytes as data chunks. The first frame goes out as IDAT and later
 * frames as fdAT. The fcTL and fdAT chunks draw on one shared sequence counter, and close must
 * come after the last frame.
 */
package apng2

import apng.ColorType
import apng.FrameControl
import apng.isIndexedOrFullColor
import com.linecorp.caldanor.apng.ImageRawData
import chunk.FrameControlChunk
import chunk.FrameDataChunk
import chunk.ImageDataChunk
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream

private const val PREFERRED_SIZE_PER_CHUNK = 32 * 1024

internal class ApngEncoder(
    private val metadata: EncodeMetadata,
    private val outputStream: OutputStream,
) {
    /**
     * Shared by fcTL and fdAT chunks: a second frame split into two chunks gets fcTL 1, fdAT 2,
     * fdAT 3.
     */
    private var sequenceNumber = 0

    /**
     * Reused for every frame; encodeFrame resets it so each frame gets its own zlib stream.
     */
    private val deflater = Deflater(metadata.compressionLevel)

    private val bytesPerPixel: Int = when (metadata.colorType) {
        ColorType.Grayscale -> 1
        ColorType.Indexed -> 1
        ColorType.RGB -> 3
        ColorType.FullColor -> 4
    }

    /**
     * Width 10 in FullColor gives 10 * 4 + 1 = 41 bytes.
     */
    private val scanlineLength: Int = (metadata.width * bytesPerPixel) + 1 // 1 for filter type byte
    private val scanlineBuffer = ByteArray(scanlineLength)

    private val pixelBuffer = IntArray(metadata.width)
    private val compressedBuffer = ByteArrayOutputStream(PREFERRED_SIZE_PER_CHUNK)

    private var firstFrame = true

    private fun encodeRow(compressStream: DeflaterOutputStream, imageData: ImageRawData, linePosition: Int) {
        // Pixels are row-major, so row 2 of a 10-wide image copies ints 20 to 29.
        val startPos = linePosition * imageData.width
        imageData.data.copyInto(pixelBuffer, 0, startPos, startPos + imageData.width)
        // The filter byte leads each scanline; with filter None the samples follow unchanged.
        scanlineBuffer[0] = metadata.filterType.value.toByte()
        for (i in 0 until metadata.width) {
            val startPixel = bytesPerPixel * i + 1
            if (metadata.colorType == ColorType.Indexed || metadata.colorType == ColorType.Grayscale) {
                // A palette index, or a grey pixel's low (blue) byte as its one grey sample.
                scanlineBuffer[startPixel] = pixelBuffer[i].toByte()
            } else {
                // Bits 16 to 23, 8 to 15 and 0 to 7 of the packed int become the first three
                // samples.
                scanlineBuffer[startPixel] = ((pixelBuffer[i] shr 16) and 0xff).toByte()
                scanlineBuffer[startPixel + 1] = ((pixelBuffer[i] shr 8) and 0xff).toByte()
                scanlineBuffer[startPixel + 2] = (pixelBuffer[i] and 0xff).toByte()
                // The top byte is written as a fourth sample only when isIndexedOrFullColor()
                // holds.
                if (metadata.colorType.isIndexedOrFullColor()) {
                    scanlineBuffer[startPixel + 3] = ((pixelBuffer[i] shr 24) and 0xff).toByte()
                }
            }
        }
        compressStream.write(scanlineBuffer, 0, scanlineBuffer.size)
    }

    private fun writeFdatChunk(sequenceNo: Int, compressedData: ByteArray, length: Int) {
        val fdatChunk = FrameDataChunk(sequenceNo, compressedData, length)
        outputStream.write(fdatChunk.toBytes())
    }

    private fun writeFrameControl(rawData: ImageRawData, delay: Short) {
        // Delay is a numerator over 1000, so delay 100 means 100/1000 of a second.
        val fcTLChunk = FrameControlChunk.create(FrameControl(
            delayDen = 1000,
            delayNum = delay,
            height = rawData.height,
            width = rawData.width,
            sequenceNo = sequenceNumber++
        ))

        outputStream.write(fcTLChunk.toBytes())
    }

    private fun writeIdatChunk(compressedData: ByteArray, length: Int) {
        val idatChunk = ImageDataChunk(compressedData, length)
        outputStream.write(idatChunk.toBytes())
    }

    private fun writeCompressedData(compressedData: ByteArray, length: Int, shouldWriteToFdatChunk: Boolean) {
        if (shouldWriteToFdatChunk) {
            // Each fdAT chunk takes the next sequence number.
            writeFdatChunk(sequenceNumber++, compressedData, length)
        } else {
            writeIdatChunk(compressedData, length)
        }
    }

    private fun encodeFrame(imageRawData: ImageRawData) {
        deflater.reset()
        compressedBuffer.reset()

        // Because the Deflater is passed in, closing the stream finishes it without ending it, so
        // the tail reaches compressedBuffer and a later reset() can reuse it.
        DeflaterOutputStream(compressedBuffer, deflater, 1024).use { compressStream ->
            repeat(metadata.height) { row ->
                encodeRow(compressStream, imageRawData, row)

                // Once more than 32 KiB has built up, that part is flushed as its own chunk. The
                // buffer is then emptied, so a frame can span several chunks.
                if (compressedBuffer.size() > PREFERRED_SIZE_PER_CHUNK) {
                    writeCompressedData(compressedBuffer.toByteArray(), compressedBuffer.size(), !firstFrame)
                    compressedBuffer.reset()
                }
            }
        }


        // Whatever the closed stream flushed after the last row is written as the frame's final
        // chunk.
        val buffSize = compressedBuffer.size()
        val compressedBytes = compressedBuffer.toByteArray()
        writeCompressedData(compressedBytes, buffSize, !firstFrame)

        // From now on data goes to fdAT chunks.
        firstFrame = false
    }

    /**
     * Closes the stream before freeing the deflater; no frames may be added afterwards.
     */
    fun close() {
        outputStream.close()
        deflater.end()
    }

    fun addFrame(rawData: ImageRawData, delay: Short) {
        // The frame's control chunk must come before its data chunks.
        writeFrameControl(rawData, delay)
        encodeFrame(rawData)
    }
}
