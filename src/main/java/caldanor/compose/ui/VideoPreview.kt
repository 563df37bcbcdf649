/*
 * Plays a video from a Uri inside Compose by hosting a VideoPlayerView and writing player progress
 * into a VideoPreviewState, which callers also use to request play or pause. The view and its
 * controller are created once and released when the composable leaves composition. A keyed effect
 * wires the controller's position and player listeners into the state. A second effect loads and
 * starts each new Uri, a third carries out one-shot play and pause requests, and a lifecycle
 * observer pauses playback when the host pauses.
 */
package caldanor.compose.ui

import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import app.ui.component.LoadingIndicator
import videoplayer.PositionListener
import videoplayer.VideoPlayerController
import videoplayer.VideoPlayerView

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util

@Composable
fun VideoPreview(
    videoUri: Uri,
    videoPreviewState: VideoPreviewState,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // remember has no keys, so one view and controller last for the composable's whole life, and a
    // new Uri is loaded into this same controller.
    val videoPlayerView = remember { VideoPlayerView(VideoPlayerController(context)) }
    // Keyed on Unit, so the release runs once, when VideoPreview leaves composition, and not on
    // each Uri or state change.
    DisposableEffect(Unit) {
        onDispose {
            videoPlayerView.videoPlayerController.release()
        }
    }

    // factory returns the remembered view rather than building a new one, so AndroidView shows the
    // same object the effects control.
    AndroidView(
        factory = { videoPlayerView },
        modifier = modifier,
    )

    // isLoading starts true and only the STATE_READY callback clears it, so the indicator stays up
    // until the player is first ready.
    if (videoPreviewState.isLoading) {
        LoadingIndicator()
    }

    // Keyed on both the Uri and the state object. When either changes, onDispose detaches the old
    // listeners before new ones are attached, so a replaced state object stops getting updates.
    DisposableEffect(videoUri, videoPreviewState) {
        // This only ever sets isPlaying to true, and nothing in this file sets it back to false.
        videoPlayerView.videoPlayerController.positionListener = PositionListener { position, isPlaying ->
            if (isPlaying) {
                videoPreviewState.isPlaying = true
            }
        }
        val playerListener =
            object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Reaching READY also clears any earlier error, for example after a failed
                    // load followed by a good load of a new Uri.
                    if (playbackState == Player.STATE_READY) {
                        videoPreviewState.isLoading = false
                        videoPreviewState.error = null
                    }
                }

                // isLoading is not cleared here, so after a failure the loading indicator stays
                // visible with error set.
                override fun onPlayerError(error: PlaybackException) {
                    videoPreviewState.error = error
                }

                override fun onEvents(
                    player: Player,
                    events: Player.Events,
                ) {
                    // Recomputed only when the playback state, playWhenReady or the available
                    // commands change. isReady is therefore true whenever Media3 would show a play
                    // button, such as when paused, idle or ended.
                    if (events.containsAny(
                            Player.EVENT_PLAYBACK_STATE_CHANGED,
                            Player.EVENT_PLAY_WHEN_READY_CHANGED,
                            Player.EVENT_AVAILABLE_COMMANDS_CHANGED
                        )
                    ) {
                        videoPreviewState.isReady = Util.shouldShowPlayButton(player, true)
                    }
                }
            }
        videoPlayerView.videoPlayerController.addPlayerListener(playerListener)
        onDispose {
            videoPlayerView.videoPlayerController.removePlayerListener(playerListener)
            videoPlayerView.videoPlayerController.positionListener = null
        }
    }

    // Runs for each new Uri. Repeat is turned off so playback stops at the end instead of looping,
    // and playback starts without waiting for a request.
    LaunchedEffect(videoUri) {
        videoPlayerView.videoPlayerController.setVideoUri(videoUri)
        videoPlayerView.videoPlayerController.setRepeatMode(Player.REPEAT_MODE_OFF)
        videoPlayerView.videoPlayerController.play()
    }

    // Play and Pause are one-shot requests: resetting them to None lets a later request change the
    // key and run this again.
    LaunchedEffect(videoPreviewState.playbackState) {
        // Writing None changes the key, which runs this effect once more with None, and that run
        // does nothing.
        when (videoPreviewState.playbackState) {
            PlayState.Play -> {
                videoPlayerView.videoPlayerController.play()
                videoPreviewState.playbackState = PlayState.None
            }

            PlayState.Pause -> {
                videoPlayerView.videoPlayerController.pause()
                videoPreviewState.playbackState = PlayState.None
            }

            else -> {}
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                // Only pausing is handled. ON_RESUME does nothing, so playback stays paused until
                // playbackState is set to Play.
                Lifecycle.Event.ON_PAUSE -> {
                    videoPlayerView.videoPlayerController.pause()
                }

                Lifecycle.Event.ON_RESUME,
                Lifecycle.Event.ON_STOP,
                Lifecycle.Event.ON_DESTROY,
                Lifecycle.Event.ON_START,
                Lifecycle.Event.ON_CREATE,
                Lifecycle.Event.ON_ANY -> {}
            }
        }

        // A newly added observer receives catch-up events up to the current state, and only
        // ON_PAUSE among them has any effect.
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        // Removing the observer on dispose, or when the lifecycle owner changes, stops it from
        // pausing a controller that has been released.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        }
    }
}
