/*
 * Shows a video in an embedded player view and draws a loading indicator while the state reports
 * loading. Player events flow into VideoPreviewState through the listeners. Commands flow the
 * other way: the composable reads the state's command, applies it to the controller and resets it
 * to None. Separate effects load each new URI, attach listeners for each state object and pause on
 * ON_PAUSE.
 */
package com.linecorp.caldanor.compose.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import loading.LoadingIndicator
import videoplayer.VideoPlayerController
import videoplayer.VideoPlayerView

@Composable
fun VideoPreview(
    videoUri: Uri,
    videoPreviewState: VideoPreviewState,
    modifier: Modifier = Modifier,
) {

    val context = LocalContext.current
    // Remembered without keys, so a single view and controller last across recompositions, and the
    // factory hands back this same instance.
    val videoPlayerView = remember { VideoPlayerView(VideoPlayerController(context)) }

    AndroidView(
        factory = { videoPlayerView },
        modifier = modifier,
    )

    if (videoPreviewState.isLoading()) {
        LoadingIndicator()
    }

    // Re-runs when the state object changes; the previous run's result is disposed before the new
    // listeners are set. Disposal releases the controller, so a new URI does not re-run it.
    DisposableEffect(videoPreviewState) {
        videoPlayerView.videoPlayerController.setOnSeekListener(PlayerSeekListener(videoPreviewState))
        val listener = VideoPlayerEventListener(videoPreviewState)
        videoPlayerView.videoPlayerController.addListener(listener)
        VideoPlayerDisposable(videoPlayerView, listener)
    }

    // Each new URI is loaded, rewound to position zero and played at once.
    LaunchedEffect(key1 = videoUri) {
        videoPlayerView.videoPlayerController.setVideoUri(videoUri)
        videoPlayerView.videoPlayerController.seekTo(0)
        videoPlayerView.videoPlayerController.play()
    }

    LaunchedEffect(key1 = videoPreviewState.command()) {
        when (videoPreviewState.command()) {
            PlaybackCommand.Play -> {
                videoPlayerView.videoPlayerController.play()
                // Resetting to None changes this effect's key, which restarts it; the rerun then
                // takes the no-op branch, so a command is applied only once.
                videoPreviewState.setCommand(PlaybackCommand.None)
            }
            PlaybackCommand.Pause -> {
                videoPlayerView.videoPlayerController.pause()
                videoPreviewState.setCommand(PlaybackCommand.None)
            }
            else -> { /* no_op */ }
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = VideoLifecycleObserver(videoPlayerView)
        lifecycleOwner.lifecycle.addObserver(observer)
        VideoLifecycleObserverHandle(lifecycleOwner, observer)
    }
}
