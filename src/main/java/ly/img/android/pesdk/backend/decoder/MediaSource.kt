/*
 * Contract for a media sample source: track format, sample buffer creation, pulling sample or raw
 * data, and release.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

internal interface MediaSource {

    val format: MediaFormat

    fun release()

    fun createSampleBuffer(): ByteBuffer?

    fun pullNextSampleData(byteBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)

    fun pullNextRawData(bucket: (bufferInfo: MediaCodec.BufferInfo, byteBuffer: ByteArray) -> Unit): Boolean

}
