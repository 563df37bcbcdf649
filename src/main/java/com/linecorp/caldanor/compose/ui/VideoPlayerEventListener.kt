/*
 * Copies player callbacks into the preview state: a playback state of 3 clears loading and any
 * error, the listed event flags refresh the playing flag from K_2.d1, and b0 stores the error.
 */
package com.linecorp.caldanor.compose.ui

import u2.B_2
import u2.z_2
import x2.K_2

internal class VideoPlayerEventListener(
    private val videoPreviewState: VideoPreviewState,
) : B_2.d_2 {

    override fun J(playbackState: Int) {
        // 3: the player is ready
        if (playbackState == 3) {
            videoPreviewState.setLoading(false)
            // A later ready state therefore hides an earlier failure.
            videoPreviewState.setError(null)
        }
    }

    override fun O(player: B_2, events: B_2.c_2) {
        // 4, 5, 13: playback state, play-when-ready or available commands changed
        if (events.a(4, 5, 13)) {
            videoPreviewState.setPlaying(K_2.d1(player, true))
        }
    }

    override fun b0(error: z_2) {
        videoPreviewState.setError(error)
    }

}
