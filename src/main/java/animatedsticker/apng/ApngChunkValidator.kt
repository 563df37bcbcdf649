/*
 * Reads every PNG chunk from a file and accepts it only when all chunk types are in an allowed
 * set, the header has one of two fixed sizes, and the animation control chunk gives 1 to 4 plays
 * and 5 to 20 frames. The rules are checked in a fixed order, so the first rule that fails decides
 * the reported result. A parse failure signalled by IllegalArgumentException becomes
 * CorruptedFile.
 */
package animatedsticker.apng

import app.png.PngChunkReader
import chunk.AnimationControlChunk
import chunk.HeaderChunk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream

class ApngChunkValidator : FileValidator {
    override suspend fun check(file: File): ValidationResult = withContext(Dispatchers.IO) {
        try {
            FileInputStream(file).use { fis ->
                val chunks = PngChunkReader().readFrom(fis)

                val invalidChunk = chunks.find { it.type !in ALLOWED_CHUNKS }
                // The safe cast gives null when the chunk is not a HeaderChunk, which is then
                // reported as a missing IHDR.
                val ihdr = chunks.find { it.type == "IHDR" } as? HeaderChunk
                val actl = chunks.find { it.type == "acTL" } as? AnimationControlChunk

                when {
                    invalidChunk != null -> {
                        ValidationResult.ContainUnsupportedChunk(invalidChunk.type)
                    }
                    ihdr == null -> {
                        ValidationResult.NotContainsRequiredChunks("IHDR")
                    }
                    !isAllowedDimensions(ihdr) -> {
                        ValidationResult.InvalidDimension(ihdr.width, ihdr.height)
                    }
                    actl == null -> {
                        ValidationResult.NotContainsRequiredChunks("acTL")
                    }
                    // In APNG a numPlays of 0 means endless looping, so it fails here, as does 5.
                    actl.numPlays !in 1..4 -> {
                        ValidationResult.InvalidLoopSetting(actl.numPlays)
                    }
                    actl.numFrames !in 5..20 -> {
                        ValidationResult.InvalidNumberOfFrames(actl.numFrames)
                    }
                    else -> ValidationResult.Valid
                }
            }
        } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException is mapped; any other exception reaches the caller.
            ValidationResult.CorruptedFile
        }
    }

    // Only these two width/height pairs are accepted.
    private fun isAllowedDimensions(ihdr: HeaderChunk): Boolean {
        return (ihdr.width == 288 && ihdr.height == 243) ||
                (ihdr.width == 318 && ihdr.height == 263)
    }

    companion object {
        private val ALLOWED_CHUNKS = listOf(
            "IHDR", "PLTE", "tRNS",
            "IEND",
            "IDAT", "fdAT",
            "fcTL",
            "acTL"
        )
    }
}
