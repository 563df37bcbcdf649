/*
 * Flags the preview state as seeking only for user-initiated seeks; programmatic seeks leave it
 * unchanged.
 */
package com.linecorp.caldanor.compose.ui

import videoplayer.OnSeekListener

internal class PlayerSeekListener(
    private val videoPreviewState: VideoPreviewState,
) : OnSeekListener {
    override fun onSeek(position: Long, fromUser: Boolean) {
        if (fromUser) {
            videoPreviewState.setSeeking(true)
        }
    }
}
