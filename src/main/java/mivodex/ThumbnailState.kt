/*
 * Describes thumbnail loading as in progress, ready with the source video duration and a provider,
 * or failed with a message id.
 */
package mivodex

import app.video.VideoThumbnailProvider

sealed class ThumbnailState {
    object Loading : ThumbnailState()

    data class Ready(
        val sourceVideoDuration: Long,
        val videoThumbnailProvider: VideoThumbnailProvider
    ) : ThumbnailState()

    data class Error(val errorMessageId: Int) : ThumbnailState()
}
