/*
 * Wraps VideoPlayerController for a view that works in microseconds. Durations and positions from
 * the controller are multiplied by 1000. Two Media3 callbacks registered at construction become
 * one PlayBackState stream for the listeners added later. A position listener forwards each
 * position to the single render-time listener, if one is set.
 */
package player

import android.content.Context
import android.net.Uri
import android.view.Surface
import androidx.media3.common.Player
import com.linecorp.caldanor.video.model.TimeRange
import videoplayer.PositionListener
import videoplayer.VideoPlayerController

/**
 * The player of the debug video screen's view: the app's [VideoPlayerController] (Media3's
 * ExoPlayer) under the names the view calls, with times in microseconds. It tells its listeners
 * once when the video is first ready, then each time playback starts or stops.
 */
class VideoPlayer(context: Context) {
    private val controller = VideoPlayerController(context)
    private val listeners = mutableListOf<PlayBackStateChangeListener>()
    private var renderTimeListener: RenderTimeListener? = null
    /**
     * Set once and never reset, so Prepared is sent only the first time the player reaches
     * STATE_READY, even after a new URI is set.
     */
    private var prepared = false

    init {
        controller.addPlayerListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY && !prepared) {
                    prepared = true
                    notify(PlayBackState.Prepared)
                }
            }

            // Every change of isPlaying is passed on, so a listener sees Playing and Paused as
            // often as playback starts and stops.
            override fun onIsPlayingChanged(isPlaying: Boolean) =
                notify(if (isPlaying) PlayBackState.Playing else PlayBackState.Paused)
        })
        controller.positionListener = object : PositionListener {
            override fun onPositionChanged(currentPosition: Long, isStartPosition: Boolean) {
                // Converts the position to microseconds: 3000 becomes 3000000.
                renderTimeListener?.onRenderTime(currentPosition * 1000)
            }
        }
    }

    /**
     * Iterates a copy, so a listener that adds another listener during the callback causes no
     * ConcurrentModificationException.
     */
    private fun notify(state: PlayBackState) = listeners.toList().forEach { it.onStateChanged(state) }

    fun addPlayBackStateChangeListener(listener: PlayBackStateChangeListener) {
        listeners += listener
    }

    /**
     * Returns Uri.EMPTY rather than null when no video is set.
     */
    fun getVideoUri(): Uri = controller.videoUri ?: Uri.EMPTY

    fun setVideoUri(uri: Uri) = controller.setVideoUri(uri)

    /**
     * The controller's duration times 1000, so 2500 becomes 2500000 microseconds.
     */
    fun getVideoDuration(): Long = controller.duration * 1000

    /**
     * Read straight from the player, which reports 0 until the video size is known.
     */
    fun getVideoWidth(): Int = controller.player.videoSize.width

    fun getVideoHeight(): Int = controller.player.videoSize.height

    fun getCurrentTimeRange(): TimeRange = controller.timeRange

    fun setPlayingRange(timeRange: TimeRange) = controller.setTimeRange(timeRange)

    fun getRenderTimeListener(): RenderTimeListener? = renderTimeListener

    fun setRenderTimeListener(listener: RenderTimeListener?) {
        renderTimeListener = listener
    }

    /**
     * true repeats everything (REPEAT_MODE_ALL); false plays once.
     */
    fun setLoop(isLoop: Boolean) = controller.setRepeatMode(if (isLoop) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF)

    /** Playback keeps the video's own rate; the rate asked for is not applied. */
    fun setPlayingAtFps(fps: Int) = Unit

    fun setSurface(surface: Surface) = controller.player.setVideoSurface(surface)

    fun play() = controller.play()

    fun pause() = controller.pause()

    fun release() = controller.release()
}

enum class PlayBackState { Prepared, Playing, Paused }

fun interface PlayBackStateChangeListener {
    fun onStateChanged(currentState: PlayBackState)
}

fun interface RenderTimeListener {
    fun onRenderTime(timeUs: Long)
}
