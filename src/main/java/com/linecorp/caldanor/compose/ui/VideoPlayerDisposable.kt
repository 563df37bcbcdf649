/*
 * Undoes the setup done in the preview's DisposableEffect: removes the event listener, clears the
 * seek listener and then releases the controller.
 */
package com.linecorp.caldanor.compose.ui

import androidx.compose.runtime.DisposableEffectResult
import videoplayer.VideoPlayerView

internal class VideoPlayerDisposable(
    private val videoPlayerView: VideoPlayerView,
    private val listener: VideoPlayerEventListener,
) : DisposableEffectResult {
    override fun dispose() {
        videoPlayerView.videoPlayerController.removeListener(listener)
        videoPlayerView.videoPlayerController.setOnSeekListener(null)
        videoPlayerView.videoPlayerController.release()
    }
}
