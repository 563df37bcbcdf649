/*
 * Creates and configures a video MediaCodec decoder, choosing a codec by MIME type, size and frame
 * rate. createDecoder retries for up to two seconds. On each pass findDecoderName scans the cached
 * decoder list, prefers codecs that support the exact size and rate, then codecs whose maximum
 * size covers it, and skips names that have already failed. When creating or configuring fails,
 * that name is excluded and the loop tries again. The file also holds MediaFormat accessors that
 * return a default or null when a key is missing.
 */
package app.media

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface
import logging.Logger2

private fun MediaCodecInfo.VideoCapabilities.supportsSizeAndRate(
    requiredWidth: Int,
    requiredHeight: Int,
    frameRate: Double,
): Boolean {
    // Either orientation of the requested size is accepted.
    return areSizeAndRateSupported(requiredWidth, requiredHeight, frameRate) ||
            areSizeAndRateSupported(requiredHeight,requiredWidth,frameRate)
}


fun createDecoder(
    mime: String,
    requiredWidth: Int,
    requiredHeight: Int,
    frameRate: Double,
    format: MediaFormat,
    outputSurface: Surface?,
): MediaCodec {
    val startAt = System.currentTimeMillis()
    val excludedCodecsName = mutableListOf<String>()

    // The window is wall-clock time in milliseconds; once 2000 ms pass, the loop ends and the
    // exception below is thrown.
    while( (System.currentTimeMillis() - startAt) <= 2000) {
        var decoderName =  findDecoderName(
            mime,
            requiredWidth,
            requiredHeight,
            frameRate,
            excludedCodecsName,
        )

        // For Dolby Vision, retry with the MIME type derived from the profile.
        if (decoderName == null && mime == MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION) {
            val fallbackMime  = dolbyVisionFallbackMime(mime, format)

            if (fallbackMime != null) {
                decoderName = findDecoderName(
                    fallbackMime,
                    requiredWidth,
                    requiredHeight,
                    frameRate,
                    excludedCodecsName,
                )
            }
        }

        var decoder: MediaCodec? = null
        try {
            decoder = if (decoderName != null) {
                MediaCodec.createByCodecName(decoderName)
            }else {
                // With no matching name, the platform picks a decoder for the MIME type; a failure
                // here excludes nothing, so the same attempt can repeat until the window runs out.
                MediaCodec.createDecoderByType(mime)
            }

            // configure sits inside the try, so a codec that rejects this format or surface is
            // excluded as well.
            decoder.configure(format, outputSurface, null, 0)
            return decoder
        } catch (error: Exception) {
            Logger2.e(error)

            if(decoderName != null) {
                // Excluding the name makes the next findDecoderName pass choose another codec or
                // fall back to the MIME-type lookup.
                excludedCodecsName += decoderName
            }

            // Cleanup errors are ignored so they cannot break out of the retry loop.
            try {
                decoder?.stop()

                decoder?.release()
            }
            catch (error: Exception) {}
        }
    }


    throw IllegalArgumentException("Could not create the MediaCodec with the mime: $mime .The video size might not be supported by the current decoder.")
}

private fun findDecoderName(
    mime: String,
    requiredWidth: Int,
    requiredHeight: Int,
    frameRate: Double,
    excludedCodecsName: List<String>,
): String? {
    return try {
        val compatibleCodecs =  mutableListOf<MediaCodecInfo>()

        val sizeNearCodecs =  mutableListOf<MediaCodecInfo>()

        for (codecInfo in DecoderList.decoderInfos) {

            if (excludedCodecsName.contains(codecInfo.name)) {
                continue
            }

            for (type in codecInfo.supportedTypes) {
                // MIME types are compared case-insensitively.
                if (type.equals(mime, ignoreCase = true)) {
                    val capabilities =
                        codecInfo.getCapabilitiesForType(mime).videoCapabilities

                    // Codecs supporting the exact size and frame rate
                    if (capabilities.supportsSizeAndRate(
                            requiredWidth,
                            requiredHeight,
                            frameRate
                        ) ) {
                        compatibleCodecs+=codecInfo
                    }
                    // Codecs whose maximum size covers the requested size
                    else if (
                        capabilities.supportedWidths.upper >= requiredWidth &&
                                capabilities.supportedHeights.upper >=  requiredHeight
                    ) {
                        sizeNearCodecs+=codecInfo
                    }
                }
            }
        }

        // Exact matches win over size-covering ones, and within each list a codec that is not
        // software-only is preferred; any exception during the scan yields null.
        return pickBestCodec(compatibleCodecs)?.name ?: pickBestCodec(sizeNearCodecs)?.name
    }
    catch (error: Throwable) {
        null
    }
}

private fun pickBestCodec(codecs: List<MediaCodecInfo>): MediaCodecInfo? {
    // Returns the first codec that is not software-only, in list order, otherwise the last codec,
    // or null for an empty list.
    return codecs.firstOrNull {
        !it.isSoftware()
    } ?: codecs.lastOrNull()
}

/**
 * Returns defaultValue when the key is absent instead of reading it.
 */
fun MediaFormat.getIntOrDefault(key: String, defaultValue: Int): Int {
    return if (this.containsKey(key)) {
        this.getInteger(key)
    } else {
        defaultValue
    }
}

fun MediaFormat.getLongOrDefault(key: String, defaultValue: Long): Long {
    return if (this.containsKey(key)) {
        this.getLong(key)
    } else {
        defaultValue
    }
}


/**
 * Returns null rather than a default when the key is absent.
 */
fun MediaFormat.getIntOrNull(key: String): Int? {
    return if (this.containsKey(key)) {
        this.getInteger(key)
    } else {
        null
    }
}

/**
 * Maps Dolby Vision profiles to another MIME type: DvheDtr and DvheSt map to HEVC and DvavSe maps
 * to AVC; any other profile, or a missing one, gives null.
 */
private fun dolbyVisionFallbackMime(mime: String, format: MediaFormat): String? {
    if (mime == MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION) {
        val profile = format.getIntOrNull(MediaFormat.KEY_PROFILE)

        when {
            profile != null && profile == MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheDtr || profile != null && profile == MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheSt -> {
                return MediaFormat.MIMETYPE_VIDEO_HEVC
            }
            profile != null && profile == MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvavSe -> {
                return MediaFormat.MIMETYPE_VIDEO_AVC
            }
        }
    }

    return null
}


private fun MediaCodecInfo.isSoftware(): Boolean {
    return this.isSoftwareOnly
}
