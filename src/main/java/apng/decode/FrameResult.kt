package apng.decode

import java.nio.ByteBuffer

/**
 * One decoded frame: its index and the pixel buffer the decoder rendered it into (null when the
 * decoder sent none).
 */
data class FrameResult(val frameIndex: Int, val buffer: ByteBuffer?)
