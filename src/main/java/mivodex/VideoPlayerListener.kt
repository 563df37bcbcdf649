/*
 * Turns player callbacks into screen state. The first READY while loading sets the initial trim
 * range, applies it to the controller, and builds the thumbnail provider before switching to
 * Ready. An error gets one stop-and-retry before it becomes an Error state. Event batches refresh
 * whether the play button shows. hasRetried is a one-element array shared with the code that
 * creates this listener, and every READY clears it, so each later error gets its own retry.
 */
package mivodex

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import com.linecorp.caldanor.video.model.TimeRange
import media.microsToDuration
import kotlin.time.Duration.Companion.milliseconds
import logging.Logger2
import videoplayer.toPlayerError
import videoplayer.VideoPlayerController
import app.video.VideoThumbnailProvider
import durationpicker.VideoTrimSliderConfig

class VideoPlayerListener(
    private val hasRetried: BooleanArray,
    private val controller: VideoPlayerController,
    private val sliderConfig: VideoTrimSliderConfig,
    private val range: TimeRange?,
    private val context: Context,
    private val uri: Uri,
    private val onVideoReady: () -> Unit,
    private val loadState: MutableState<ThumbnailState>,
    private val trimRange: MutableState<TimeRange?>,
    private val playButtonShown: MutableState<Boolean>,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            hasRetried[0] = false
            // The first time the player is ready, the initial range and the thumbnails are set up.
            if (loadState.value == ThumbnailState.Loading) {
                // controller.duration is in milliseconds, so 40_000 ms becomes 40_000_000 µs. This
                // uncapped value feeds the thumbnail interval and the Ready state; only the
                // default range uses the capped value.
                val duration = controller.duration.milliseconds.inWholeMicroseconds
                val maxDuration = microsToDuration(
                    duration.coerceAtMost(sliderConfig.maxDurationUs),
                ).inWholeMicroseconds
                // Without an incoming range the selection starts at 0 and spans the capped
                // duration. For example, a 40 s video with a 4 s cap gives TimeRange(0, 4_000_000)
                // (microseconds).
                trimRange.value = range ?: TimeRange(0L, maxDuration)
                trimRange.value?.let { controller.setTimeRange(it) }
                val applicationContext = context.applicationContext
                val thumbnailInterval = sliderConfig.thumbnailIntervalUs(duration)
                val thumbnailProvider = VideoThumbnailProvider(applicationContext, uri, duration, thumbnailInterval)
                loadState.value = ThumbnailState.Ready(duration, thumbnailProvider)
                onVideoReady()
            }
        }
    }

    /**
     * The first error since the last READY only logs a warning and stops the controller. A second
     * error before READY is logged as an error and mapped to a message resource id, which the
     * screen shows as a snackbar.
     */
    override fun onPlayerError(error: PlaybackException) {
        if (!hasRetried[0]) {
            Logger2.warn(
                error,
                "Video playback error. Retrying to reset player...",
            )
            controller.stop()
            hasRetried[0] = true
        } else {
            Logger2.error(error)
            val errorMessageId = error.toPlayerError()
            loadState.value = ThumbnailState.Error(errorMessageId)
        }
    }

    override fun onEvents(
        player: Player,
        events: Player.Events,
    ) {
        if (events.containsAny(
                Player.EVENT_PLAYBACK_STATE_CHANGED,
                Player.EVENT_PLAY_WHEN_READY_CHANGED,
                Player.EVENT_AVAILABLE_COMMANDS_CHANGED,
            )
        ) {
            // This is recomputed only when the batch holds one of these three events. The screen
            // shows play when the value is true and pause when it is false, and it pauses or
            // resumes the overlay to match.
            playButtonShown.value = Util.shouldShowPlayButton(player, true)
        }
    }
}
