package com.linecorp.caldanor.editor.activity

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.linecorp.caldanor.extension.getLongExtraOrNull
import com.linecorp.caldanor.extension.showToast
import com.linecorp.caldanor.video.model.TimeRange
import com.linecorp.caldanor.video.player.VideoPlayerView
import com.linecorp.caldanor.video.viewmodel.PlayVideoViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import navigation.EditorNavigator
import theme.AppTheme
import timerange.VideoTimeRangeSelectionScreen

@AndroidEntryPoint
class VideoTimeRangeSelectionActivity : BaseEditorActivity() {
    private lateinit var videoPlayerView: VideoPlayerView

    private val playVideoViewModel: PlayVideoViewModel by viewModels()

    @Inject
    lateinit var editorNavigator: EditorNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content is laid out behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // The typed getParcelableExtra overload is only available from API 33
        val videoUri: Uri? = if (Build.VERSION.SDK_INT < 33) {
            // Before API 33 the untyped lookup is cast with as?, so a missing extra or a value of
            // another type gives null instead of throwing.
            intent.getParcelableExtra<Parcelable>("KEY_VIDEO_URI") as? Uri
        } else {
            intent.getParcelableExtra("KEY_VIDEO_URI", Uri::class.java)
        }
        val obdeNexId: Long? = intent.getLongExtraOrNull("KEY_DECO_FRAME_ID")
        val currentTimeRange: TimeRange? = if (Build.VERSION.SDK_INT < 33) {
            intent.getParcelableExtra<Parcelable>("KEY_CURRENT_TIME_RANGE") as? TimeRange
        } else {
            intent.getParcelableExtra("KEY_CURRENT_TIME_RANGE", TimeRange::class.java)
        }
        val onBack = { finish() }

        // The player is built before setContent, so the composition always gets an initialized
        // view. Looping keeps the preview repeating while a range is picked.
        videoPlayerView = VideoPlayerView(this).apply {
            this.setLoop(true)
            videoUri?.let { setVideoUri(it) }
        }

        setContent {
            AppTheme {
                videoUri?.let { uri ->
                    val thumbnailsState by playVideoViewModel.thumbnailsStateFlow
                        .collectAsStateWithLifecycle(PlayVideoViewModel.ThumbnailsState())

                    // The screen is drawn only when a video URI was passed. Without one, the else
                    // branch below shows a toast and closes the activity.
                    VideoTimeRangeSelectionScreen(
                        video = uri,
                        currentTimeRange = currentTimeRange,
                        videoPlayerView = videoPlayerView,
                        onBack = onBack,
                        onRangeSelected = { timeRange ->
                            if (currentTimeRange == null) {
                                editorNavigator.openEditor(
                                    activity = this@VideoTimeRangeSelectionActivity,
                                    videoUri = uri,
                                    obdeNexId = obdeNexId,
                                    timeRange = timeRange
                                )
                            } else {
                                setResult(
                                    RESULT_OK,
                                    VideoTimeRangeResult.createIntent(
                                        timeRange = timeRange
                                    )
                                )
                                finish()
                            }
                        },
                        thumbnailsState = thumbnailsState,
                        onExtractThumbnails = playVideoViewModel::extractThumbnails
                    )
                } ?: run {
                    this@VideoTimeRangeSelectionActivity.showToast("No video uri selected")
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        videoPlayerView.pause()
    }

    override fun onPause() {
        super.onPause()
        videoPlayerView.release()
    }

    override fun onResume() {
        super.onResume()
        videoPlayerView.play()
    }
}
