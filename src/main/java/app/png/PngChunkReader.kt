/*
 * Reads a PNG stream into a list of typed chunk objects, doing the blocking I/O on the given
 * dispatcher (IO by default). readFrom checks the 8-byte signature, then repeatedly pulls one raw
 * chunk and hands it to parseChunk, which picks a parser by the chunk's four-character type and
 * falls back to UnknownChunk. Each raw array keeps the length and type header, so parsers receive
 * the whole chunk.
 */
package app.png

import app.bytes.readInt
import app.bytes.readString
import java.io.DataInputStream
import java.io.InputStream
import chunk.AnimationControlChunk
import chunk.FrameControlChunk
import chunk.HeaderChunk
import chunk.PaletteChunk
import chunk.PngChunk
import chunk.UnknownChunk
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import alsavia.PngChunkUtils

class PngChunkReader(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend fun readFrom(inputStream: InputStream): List<PngChunk> = withContext(dispatcher) {
        val dataInputStream = DataInputStream(inputStream)
        val chunks = mutableListOf<PngChunk>()
        val header = ByteArray(8)
        dataInputStream.readFully(header, 0, 8)
        require(header.contentEquals(PngChunkUtils.pngSignature)) {
            "The input doesn't have png signature"
        }
        // The loop stops when available() reports zero, which some streams only estimate; a
        // truncated chunk makes readFully throw EOFException.
        while (dataInputStream.available() > 0) {
            val rawData = dataInputStream.readRawChunk()
            chunks += rawData.parseChunk()
        }
        chunks
    }

    // The chunk type is the 4 bytes following the length field
    private fun ByteArray.parseChunk(): PngChunk = when (readString(4, 4)) {
        "IHDR" -> HeaderChunk.fromBytes(this)
        "PLTE" -> PaletteChunk.fromBytes(this)
        "acTL" -> AnimationControlChunk.fromBytes(this)
        "fcTL" -> FrameControlChunk.fromBytes(this)
        else -> UnknownChunk.fromBytes(this)
    }

    private fun DataInputStream.readRawChunk(): ByteArray {
        val chunkHeader = ByteArray(8)
        readFully(chunkHeader, 0, 8)
        val chunkLength = chunkHeader.readInt(0)
        // With IHDR's 13-byte data length, this reads 17 bytes, the extra 4 being the CRC.
        val data = ByteArray(chunkLength + 4) // chunkData & crcBytes
        readFully(data, 0, data.size)
        // The result is 8 + length + 4 bytes with the header first, so the type sits at offset 4
        // for parseChunk.
        return chunkHeader + data
    }
}
