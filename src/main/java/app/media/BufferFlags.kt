/*
 * Tests whether a codec buffer carries the end-of-stream flag bit.
 */
package app.media

import android.media.MediaCodec

fun MediaCodec.BufferInfo.isEndOfStream(): Boolean {
    return (this.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
}
