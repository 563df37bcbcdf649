/*
 * Holds the Compose-observable state that VideoPreview writes playback progress into and reads
 * one-shot play or pause requests from.
 */
package caldanor.compose.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import androidx.media3.common.PlaybackException

class VideoPreviewState {
    var isLoading by mutableStateOf(true)
    var isPlaying by mutableStateOf(false)
    var error: PlaybackException? by mutableStateOf(null)
    var isReady: Boolean by mutableStateOf(false)
    var playbackState by mutableStateOf(PlayState.None)
}
