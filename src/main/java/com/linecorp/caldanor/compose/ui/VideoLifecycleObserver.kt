/*
 * Pauses the player's controller whenever the observed lifecycle reports ON_PAUSE and ignores
 * every other event, so nothing here resumes playback when the owner returns to the foreground.
 */
package com.linecorp.caldanor.compose.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import videoplayer.VideoPlayerView

internal class VideoLifecycleObserver(
    private val videoPlayerView: VideoPlayerView,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> videoPlayerView.videoPlayerController.pause()
            else -> { /* no_op */ }
        }
    }
}
