/*
 * Converts a Media3 PlaybackException into an Int message value from VideoErrorMessages. Each
 * failure is logged twice: first through Logger2, then through CompositeLogger with the video
 * player tag and a short reason.
 */
package videoplayer

import androidx.media3.common.PlaybackException
import logging.Logger2
import logging.CompositeLogger
import logging.LogTag
import videoerror.VideoErrorMessages

/**
 * Logs the error and maps its code to one of three VideoErrorMessages values. Unknown codes fall
 * back to cannotPlay.
 */
fun PlaybackException.toPlayerError(): Int {
    Logger2.e(this)
    return when (errorCode) {
        PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> {
            CompositeLogger.error(this, LogTag.VIDEO_PLAYER_ERROR, "File not found")
            VideoErrorMessages.fileNotFound
        }
        // All four unsupported-codec, DRM, container and manifest codes give one result, so
        // ERROR_CODE_DRM_SCHEME_UNSUPPORTED yields unsupportedFormat rather than cannotPlay.
        PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED,
        PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED,
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
        PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> {
            CompositeLogger.error(this, LogTag.VIDEO_PLAYER_ERROR, "Unsupported format")
            VideoErrorMessages.unsupportedFormat
        }
        else -> {
            CompositeLogger.error(this, LogTag.VIDEO_PLAYER_ERROR, "Can't play video file")
            VideoErrorMessages.cannotPlay
        }
    }
}
