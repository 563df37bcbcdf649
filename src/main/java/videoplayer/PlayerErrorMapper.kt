package videoplayer

import androidx.media3.common.PlaybackException
import logging.Logger2
import logging.CompositeLogger
import logging.LogTag
import videoerror.VideoErrorMessages

/**
 * Logs the error and maps its s code to one of three VideoErrorMessages values. Unknown codes fall
 * back to cannotPlay.
 */
fun PlaybackException.toPlayerError(): Int {
    Logger2.e(this)
    return when (errorCode) {
        2005 -> {
            CompositeLogger.error(this, LogTag.VIDEO_PLAYER_ERROR, "File not found")
            VideoErrorMessages.fileNotFound
        }
        4005,
        6001,
        3003,
        3004 -> {
            CompositeLogger.error(this, LogTag.VIDEO_PLAYER_ERROR, "Unsupported format")
            VideoErrorMessages.unsupportedFormat
        }
        else -> {
            CompositeLogger.error(this, LogTag.VIDEO_PLAYER_ERROR, "Can't play video file")
            VideoErrorMessages.cannotPlay
        }
    }
}
