/*
 * Wraps a VideoPlayer in a FrameLayout that adds a TextureView to its video container and hands
 * that view's SurfaceTexture to the player as its output Surface. Playback calls and listeners
 * pass straight through to the player. A state listener registered at init resizes the container
 * to the video's aspect ratio once prepared and mirrors Playing into Compose state. The first
 * SurfaceTexture is kept and reattached whenever the TextureView recreates its own, so the player
 * keeps one Surface until release() frees it.
 */
package com.linecorp.caldanor.video.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout

import androidx.compose.runtime.mutableStateOf

import com.linecorp.caldanor.video.model.TimeRange

import databinding.VideoPlayerViewBinding

import logging.Logger2 as Logger

import player.PlayBackState
import player.PlayBackStateChangeListener
import player.RenderTimeListener
import player.VideoPlayer

import videoplayer.R

internal class VideoPlayerView : FrameLayout,
    TextureView.SurfaceTextureListener {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private lateinit var videoPlayerViewBinding: VideoPlayerViewBinding

    /**
     * Built in the property initializer, which runs before either constructor body, so initView
     * can already register a listener on it.
     */
    private val videoPlayer = VideoPlayer(context)

    private lateinit var textureView: TextureView
    private var surfaceTexture: SurfaceTexture? = null
    private var playerSurface: Surface? = null

    /**
     * Compose state, so composables reading isPlaying recompose when playback starts or stops.
     */
    private val playingState = mutableStateOf(false)

    val isPlaying: Boolean
        get() = playingState.value

    val currentTimeRange: TimeRange
        get() = videoPlayer.getCurrentTimeRange()

    val videoDuration: Long
        get() = videoPlayer.getVideoDuration()

    var videoUri: Uri
        get() = videoPlayer.getVideoUri()
        set(value) {
            videoPlayer.setVideoUri(value)
        }

    /**
     * The getter always asks the player, so the backing field is only written, never read.
     */
    var renderTimeListener: RenderTimeListener? = null
        get() = videoPlayer.getRenderTimeListener()
        set(value) {
            videoPlayer.setRenderTimeListener(value)
            field = value
        }

    fun setPlayingRange(timeRange: TimeRange) {
        videoPlayer.setPlayingRange(timeRange)
    }

    private fun adjustAspectRatio(videoWidth: Int, videoHeight: Int) {
        Logger.debug("adjustAspectRatio videoWidth $videoWidth videoHeight $videoHeight")
        // Float division gives, for example, 1920 / 1080 = 1.777... A zero height yields
        // Infinity, or NaN for 0/0, instead of throwing.
        videoPlayerViewBinding.videoContainer.setAspectRatio(videoWidth.toFloat() / videoHeight)
    }

    private fun initView() {
        // Inflating with this as root attaches the layout under this view and returns this, which
        // bind then maps to the binding's views.
        videoPlayerViewBinding = VideoPlayerViewBinding.bind(View.inflate(context, R.layout.video_player_view, this))

        textureView = TextureView(context).apply {
            videoPlayerViewBinding.videoContainer.addView(this)
            surfaceTextureListener = this@VideoPlayerView
        }

        videoPlayer.addPlayBackStateChangeListener(object : PlayBackStateChangeListener {
            override fun onStateChanged(currentState: PlayBackState) {
                if (currentState == PlayBackState.Prepared) {
                    adjustAspectRatio(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight())
                }

                // Any state other than Playing sets isPlaying to false.
                setPlaying(currentState == PlayBackState.Playing)
            }
        })
    }

    private fun setPlaying(isPlaying: Boolean) {
        playingState.value = isPlaying
    }

    fun addPlayBackStateChangeListener(playBackStateChangeListener: PlayBackStateChangeListener) {
        videoPlayer.addPlayBackStateChangeListener(playBackStateChangeListener)
    }

    fun setLoop(isLoop: Boolean) {
        videoPlayer.setLoop(isLoop)
    }

    fun setPlayingAtFps(fps: Int) {
        videoPlayer.setPlayingAtFps(fps)
    }

    fun play() {
        videoPlayer.play()
    }

    fun pause() {
        videoPlayer.pause()
    }

    /**
     * After this, surfaceTexture is null, so a later onSurfaceTextureDestroyed returns true and
     * lets the TextureView release its own texture.
     */
    fun release() {
        videoPlayer.release()
        playerSurface?.release()
        playerSurface = null
        surfaceTexture?.release()
        surfaceTexture = null
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Logger.debug("[VideoPlayer] onSurfaceTextureAvailable surface $surface")
        this.surfaceTexture.let {
            // On the first callback, keep this texture and give the player a Surface wrapping it;
            // later callbacks never create another Surface.
            if (it == null) {
                surfaceTexture = surface
                playerSurface = Surface(surface).also(videoPlayer::setSurface)
            } else {
                // Reattach the texture the player already renders into
                if (it != surface) {
                    textureView.setSurfaceTexture(it)
                    Logger.debug("[VideoPlayer] reuse the surface texture ${this@VideoPlayerView.surfaceTexture}")
                }
            }
        }
    }

    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        Logger.debug("[VideoPlayer] onSurfaceTextureSizeChanged width $width height $height")
    }

    // Keep the texture alive once the player owns it so it can be reused
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        Logger.debug("[VideoPlayer] onSurfaceTextureDestroyed $surface")
        // Returning false tells TextureView not to release the texture itself, which lets
        // onSurfaceTextureAvailable reattach it later. True is returned only before a texture is
        // kept or after release() has cleared it.
        return surfaceTexture == null
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }
}
