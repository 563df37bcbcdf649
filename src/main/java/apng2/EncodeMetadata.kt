/*
 * Holds encoding settings taken from an EncoderConfig. Size, color type, frame count and loops
 * come from the config, while compression level 9, bit depth 8 and filter None are fixed.
 */
package apng2

import apng.FilterType

internal class EncodeMetadata(config: EncoderConfig) {
    val width = config.width
    val height = config.height
    val compressionLevel = 9
    val colorType = config.colorType
    val bitDepth = 8
    val filterType = FilterType.None
    private val firstFrameInAnim = config.firstFrameInAnim
    val numberOfFrames = config.numberOfFrames
    val loops = config.loops

    var chunkIndex: Int = 0
        private set

    var sequenceNumber: Int = 0
        private set

    var frameIndex: Int = 0
        private set
}
