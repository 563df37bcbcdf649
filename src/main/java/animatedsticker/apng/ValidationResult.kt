/*
 * Models each outcome of checking an input image, where only Valid means acceptance. The failure
 * variants that carry data keep the offending value, such as the file size, dimensions, chunk type
 * code, loop count or frame count. describe turns that value into a readable message.
 */
package animatedsticker.apng

sealed class ValidationResult {
    object Valid : ValidationResult()
    object NotApng : ValidationResult()
    data class SizeExceededLimit(val fileSize: Long) : ValidationResult()
    data class InvalidDimension(val width: Int, val height: Int) : ValidationResult()
    data class NotContainsRequiredChunks(val missingChunkTypeCode: String) : ValidationResult()
    data class InvalidLoopSetting(val numberOfLoop: Int) : ValidationResult()
    data class InvalidNumberOfFrames(val numberOfFrames: Int) : ValidationResult()
    data class ContainUnsupportedChunk(val unsupportedChunkType: String) : ValidationResult()
    object CorruptedFile : ValidationResult()

    /**
     * The when is an expression over a sealed class, so adding a subclass fails to compile until
     * it gets a branch here; Valid maps to an empty message.
     */
    fun describe(): String {
        return when (this) {
            is Valid -> ""
            is NotApng -> "The input image is not APNG"
            is SizeExceededLimit -> "The input image's size is $fileSize exceed the limitation"
            is InvalidDimension -> "The input image's dimension width: $width , height: $height is invalid"
            is NotContainsRequiredChunks -> "The input image does not contains required chunk with typeCode $missingChunkTypeCode"
            is InvalidLoopSetting -> "The input image use the invalid number loop setting is $numberOfLoop"
            is InvalidNumberOfFrames -> "The input image use the invalid number of frames is $numberOfFrames"
            is ContainUnsupportedChunk -> "The input image contains unsupported chunk $unsupportedChunkType"
            is CorruptedFile -> "The input image is corrupted"
        }
    }
}
