/*
 * Plays a video whose Uri arrives in the intent, looping, and shows a Compose timeline for it once
 * the player is prepared. setup starts playback, routes touches to a gesture detector and listens
 * for playback-state changes. On Prepared it checks the duration, builds a thumbnail provider and
 * calls the private setContentView overload. The playing flag and the render time live in Compose
 * states that the player callbacks write and the timeline reads. onCreate must inflate the binding
 * before setup runs, and the lifecycle callbacks pause, resume and release the same video view.
 */
package com.linecorp.caldanor.video.ui

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.extension.showToastWithDuration as showToast
import com.linecorp.caldanor.video.model.TimeRange
import com.linecorp.caldanor.video.viewmodel.PlayVideoViewModel
import databinding.ActivitySamplePlayMovieBinding
import app.video.VideoThumbnailProvider
import gesture.EditorGestureDetector
import kotlinx.coroutines.launch
import player.PlayBackState as PlayerState
import player.RenderTimeListener
import timeline.TimelineView
import durationpicker.VideoTrimSliderConfig as VideoSpec

class SamplePlayMovieActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySamplePlayMovieBinding

    private val viewModel: PlayVideoViewModel by viewModels()

    companion object

    /**
     * Private overload that fills the ComposeView with the timeline. currentTime is passed as a
     * lambda so the timeline reads the latest render time on each call instead of a fixed value.
     */
    private fun setContentView(
        duration: Long,
        videoSpec: VideoSpec,
        processor: VideoThumbnailProvider,
        currentTime: () -> Long,
        playingState: MutableState<Boolean>,
    ) {
        binding.composeView.setContent {
            // ThumbnailsState() is the value the timeline sees until the thumbnails flow first emits.
            val thumbnailsState by viewModel.thumbnailsState.collectAsStateWithLifecycle(PlayVideoViewModel.ThumbnailsState())
            TimelineView(
                thumbnailsStateList = thumbnailsState.thumbnailsStateList,
                duration = duration,
                playingState = playingState.value,
                onPlayingFpsChanged = {
                    binding.videoView.setPlayingAtFps(it)
                },
                onPlayingRangeChanged = { timeRange ->
                    binding.videoView.setPlayingRange(timeRange)
                },
                currentTime = currentTime,
                onLoopPlayRequested = {
                    binding.videoView.setLoop(it)
                },
                onPlayRequested = { isPlay ->
                    if (isPlay) {
                        binding.videoView.pause()
                    } else {
                        binding.videoView.play()
                    }
                },
                videoSpec = videoSpec,
            ) { position, count, size ->
                viewModel.requestThumbnails(position, count, size, processor)
            }
            // Releases the frame extractor when the timeline leaves the composition
            DisposableEffect(Unit) {
                onDispose {
                    processor.release()
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setup() {
        val videoSpec = VideoSpec()
        // The typed getParcelableExtra overload exists only from API 33, so older versions use the
        // untyped call; the safe cast turns a non-Uri extra into null.
        val uri = if (Build.VERSION.SDK_INT < 33) {
            intent.getParcelableExtra<Parcelable>("key_video_uri") as? Uri
        } else {
            intent.getParcelableExtra("key_video_uri", Uri::class.java)
        }
        // Without a Uri extra, nothing is played and no timeline is built.
        if (uri != null) {
            binding.videoView.videoUri = uri
            binding.videoView.setLoop(true)
            binding.videoView.play()

            val editorGestureDetector = EditorGestureDetector(this)

            // Returns false so this listener consumes nothing; it only tells the detector where a
            // press started.
            fun handleDownTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    editorGestureDetector.onDown(v)
                }
                return false
            }

            fun handleTouchEvent(v: View, event: MotionEvent): Boolean {
                return editorGestureDetector.onTouchEvent(event)
            }

            binding.videoView.setOnTouchListener { v, event -> handleDownTouch(v, event) }
            binding.root.setOnTouchListener { v, event -> handleTouchEvent(v, event) }

            // Stays null until the player reports Prepared.
            val durationState = mutableStateOf<Long?>(null)
            val playingState = mutableStateOf(false)
            val renderTimeState = mutableStateOf(0L)
            // Before the duration is known, playback is limited to the spec's maximum length, in
            // microseconds.
            binding.videoView.setPlayingRange(TimeRange(0, videoSpec.maxDurationUs))
            binding.videoView.addPlayBackStateChangeListener { currentState ->
                if (currentState == PlayerState.Prepared) {
                    durationState.value = binding.videoView.videoDuration
                    durationState.value?.let durationBlock@{ duration ->
                        if (duration < 1_000_000) {
                            showToast("Please select a video with at least 1 second duration")
                            finish()
                            return@durationBlock
                        }
                        // The thumbnail rate passed to the provider comes from the spec for this
                        // duration.
                        val videoFps = videoSpec.thumbnailIntervalUs(duration)
                        val processor = VideoThumbnailProvider(applicationContext, uri, duration, videoFps)
                        setContentView(duration, videoSpec, processor, { renderTimeState.value }, playingState)
                    }
                    // Every rendered frame time goes into renderTimeState, which the timeline
                    // reads through its currentTime lambda.
                    lifecycleScope.launch {
                        binding.videoView.renderTimeListener = RenderTimeListener {
                            renderTimeState.value = it
                        }
                    }
                } else if (currentState == PlayerState.Playing) {
                    // The Playing and Paused states update playingState, which recomposes the
                    // timeline's play control; all other states are ignored.
                    playingState.value = true
                } else if (currentState == PlayerState.Paused) {
                    playingState.value = false
                }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The binding must exist before setup, which reads its views.
        binding = ActivitySamplePlayMovieBinding.inflate(layoutInflater)

        setContentView(binding.root)
        setup()
    }

    override fun onPause() {
        super.onPause()
        // Playback stops while the activity is not in the foreground.
        binding.videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        // This also runs after onCreate, so play is called again after setup has already started
        // it.
        binding.videoView.play()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's resources after the activity is destroyed.
        binding.videoView.release()
    }
}
