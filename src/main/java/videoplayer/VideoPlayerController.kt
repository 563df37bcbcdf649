/*
 * Drives one muted ExoPlayer so that it plays only inside timeRange. While playing, a main-thread
 * Handler polls the position about every 16 ms, reports it, and seeks back to the range start when
 * the position leaves the range. Each seek sets a flag that the player listener clears at the next
 * READY state, reporting that position as a start position.
 */
package videoplayer

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.media3.exoplayer.ExoPlayer
import com.linecorp.caldanor.video.model.TimeRange
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DefaultRenderersFactory
import kotlin.time.Duration.Companion.milliseconds
import logging.Logger2
import timeutil.microsToMillis

class VideoPlayerController(
    val context: Context
) {
    /**
     * Used only for the polling loop; removeCallbacksAndMessages(null) cancels every pending
     * update.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Stored so prepareSource reapplies it to each new media item.
     */
    private var repeatMode = Player.REPEAT_MODE_ALL

    val player: Player

    /**
     * Bounds are converted with microsToMillis before use; the default runs from zero to
     * Long.MAX_VALUE, so no position is clipped.
     */
    var timeRange = TimeRange(0L, Long.MAX_VALUE)
        private set

    private val sizeListeners = mutableSetOf<VideoSizeListener>()
    /**
     * Replaced on each prepare so only one copy stays attached to the player.
     */
    private var internalListener: Player.Listener? = null
    var videoUri: Uri? = null
        private set

    /**
     * 再生位置更新のためのリスナー。
     * このリスナーは、再生位置が変わるたびに呼び出されます。
     */
    var positionListener: PositionListener? = null

    /**
     * 現在の再生位置
     */
    val currentPosition
        get() = player.currentPosition.milliseconds.inWholeMilliseconds

    /**
     * 動画の再生時間
     */
    val duration
        get() = player.duration.milliseconds.inWholeMilliseconds

    init {
        val renderersFactory = DefaultRenderersFactory(context)
            .setEnableDecoderFallback(true)
        // Asynchronous codec queueing is forced only on API level S.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
            renderersFactory.forceEnableMediaCodecAsynchronousQueueing()
        }
        player = ExoPlayer.Builder(context)
            .setRenderersFactory(renderersFactory)
            .build()
    }

    /**
     * True from applySeek until the listener sees STATE_READY; while true, the polling loop skips
     * the range check.
     */
    private var seeking = false

    private var released = false
    private fun isReleased(): Boolean {
        if (released) {
            Logger2.d("Player has been released")
        }
        return released
    }

    private fun applySeek(timeInMs: Long) {
        if (isReleased()) {
            return
        }
        player.seekTo(timeInMs)
        seeking = true
    }

    private fun startPositionUpdates() {
        // Clearing first keeps a single polling chain, because play calls this every time.
        handler.removeCallbacksAndMessages(null)
        val positionUpdater = object : Runnable {
            override fun run() {
                val currentPos = currentPosition
                positionListener?.onPositionChanged(currentPos, false)
                // 再生位置が設定された範囲の終了位置を超えている場合は開始位置に戻す
                if (!seeking && (currentPos >= microsToMillis(timeRange.endTimeUs) || currentPos < microsToMillis(timeRange.startTimeUs))) {
                    // Example: with the bounds converting to 1000 and 3000 ms, positions 3000 and
                    // 999 both seek to 1000 and 2999 does not, so the end is exclusive.
                    applySeek(microsToMillis(timeRange.startTimeUs))
                }
                handler.postDelayed(this, 16) // 約60FPSの間隔で更新
            }
        }
        handler.post(positionUpdater)
    }

    private fun prepare(uri: Uri) {
        if (player.playbackState != Player.STATE_IDLE) {
            player.stop()
        }
        // Without this, each new URI would add another listener and duplicate callbacks.
        internalListener?.let { player.removeListener(it) }
        internalListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // The READY state after a seek reports isStartPosition true, then clears the flag.
                if (seeking && playbackState == Player.STATE_READY) {
                    // Update the position here
                    positionListener?.onPositionChanged(currentPosition, true)
                    seeking = false
                }
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                val width = videoSize.width
                val height = videoSize.height
                // Zero sizes, such as VideoSize.UNKNOWN, are not forwarded.
                if (width > 0 && height > 0) {
                    // Iterating over a copy lets a listener add or remove size listeners during
                    // the callback.
                    sizeListeners.toList().forEach {
                        it.onVideoSizeChanged(width, height)
                    }
                }
            }
        }.also { player.addListener(it) }
        prepareSource(player, uri)
        // Seeking to the range start sets the flag, so the coming READY reports the start
        // position.
        applySeek(microsToMillis(timeRange.startTimeUs))
        // Playback starts here, but position polling starts only when play is called.
        player.playWhenReady = true
    }


    private fun prepareSource(player: Player, uri: Uri) {
        val mediaItem = MediaItem.fromUri(uri)
        player.setMediaItem(mediaItem)
        player.repeatMode = repeatMode
        player.volume = 0f
        player.prepare()
    }

    /**
     * 再生の範囲を設定します。
     * この範囲内でのみ再生が行われます。
     * 範囲外の場合は範囲の開始位置にシークされます。
     * @param timeRange 再生の範囲
     */
    fun setTimeRange(timeRange: TimeRange) {
        if (isReleased()) {
            return
        }
        this.timeRange = timeRange
        // restart seeks and calls play, so a new range also resumes a paused player.
        restart()
    }

    /**
     * 動画を設定します。
     * @param uri 動画のURI
     */
    fun setVideoUri(uri: Uri) {
        if (isReleased()) {
            return
        }
        // Setting the same URI again neither reloads nor seeks.
        if (uri != videoUri) {
            videoUri = uri
            prepare(uri)
        }
    }

    /**
     * 再生を停止します。
     */
    fun stop() {
        if (isReleased()) {
            return
        }
        handler.removeCallbacksAndMessages(null) // すべてのポジション更新ハンドラを停止
        player.playWhenReady = false
        // After stop the player is IDLE, so a later play prepares the source again and seeks to
        // the range start.
        player.stop()
    }


    /**
     * プレイヤーのリスナーを追加します。
     * @param playerListener プレイヤーのリスナー
     */
    fun addPlayerListener(playerListener: Player.Listener) {
        player.addListener(playerListener)
    }


    /**
     * 動画のサイズの変更を監視するリスナーを追加します。
     * このリスナーは、動画のサイズが変わるたびに呼び出されます。
     * @param listener 動画のサイズが変わったときに呼び出されるリスナー
     */
    fun addSizeListener(listener: VideoSizeListener) {
        sizeListeners += listener
    }

    /**
     * プレイヤーのリスナーを削除します。
     * @param playerListener プレイヤーのリスナー
     */
    fun removePlayerListener(playerListener: Player.Listener) {
        player.removeListener(playerListener)
    }

    /**
     * 動画のサイズの変更を監視するリスナーを削除します。
     */
    fun removeSizeListener(listener: VideoSizeListener) {
        sizeListeners -= listener
    }

    /**
     * 再生を一時停止します。
     */
    fun pause() {
        if (isReleased()) {
            return
        }
        handler.removeCallbacksAndMessages(null) // すべてのポジション更新ハンドラを停止
        player.playWhenReady = false
        // Unlike stop, the media stays loaded, so play continues from the current position.
        player.pause()
    }

    /**
     * 再生を再開します。
     */
    fun play() {
        if (isReleased()) {
            return
        }
        if (player.playbackState == Player.STATE_IDLE) { // プレイヤーが初期化されていない場合
            videoUri?.let {
                prepareSource(player, it)
                applySeek(microsToMillis(timeRange.startTimeUs))
            }
        }
        startPositionUpdates() // 再生位置の更新を開始
        // When playback has ended, for example with repeat mode off, restart seeks to the range
        // start and calls play again.
        if (player.playbackState == Player.STATE_ENDED) {
            restart()
        }
        player.playWhenReady = true
        player.play()
    }

    /**
     * プレイヤーを解放します。
     */
    fun release() {
        if (isReleased()) {
            return
        }
        handler.removeCallbacksAndMessages(null) // すべてのポジション更新ハンドラを停止
        player.release()
        // Set after release, so every guarded method afterwards logs and returns.
        released = true
    }

    /**
     * プレイヤーをリロードします。
     */
    fun reload() {
        // Re-prepares the current URI and seeks to the range start; with no URI set, nothing
        // happens.
        videoUri?.let {
            prepareSource(player, it)
            applySeek(microsToMillis(timeRange.startTimeUs))
        }
    }

    /**
     * プレイヤーを再起動します（シークして再生）。
     * プレイヤーが解放されている場合は何もしません。
     */
    fun restart() {
        if (isReleased()) {
            return
        }
        applySeek(microsToMillis(timeRange.startTimeUs))
        play()
    }


    /**
     * 再生のリピートモードを設定します。
     * デフォルトでは全ての動画がリピートされます。
     * （最後までいくと最初からリピートします）
     * @param repeatMode リピートモード
     */
    fun setRepeatMode(repeatMode: Int) {
        this.repeatMode = repeatMode
        // Stored as well as applied, so later prepareSource calls keep this mode.
        player.repeatMode = repeatMode
    }

    companion object
}
