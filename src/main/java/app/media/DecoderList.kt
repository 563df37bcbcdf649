/*
 * Lists the device's regular-codec decoders, leaving out encoders; the platform is queried once on
 * first access and the result is cached for later lookups.
 */
package app.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList

object DecoderList {
    private fun queryDecoders(): List<MediaCodecInfo> {
        val mediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        val decoders =  mutableListOf<MediaCodecInfo>()
        for (codecInfo in mediaCodecList.codecInfos) {
            if (!codecInfo.isEncoder) {
                decoders+=codecInfo
            }
        }

        return decoders
    }


    internal val decoderInfos by lazy {
        queryDecoders()
    }
}
