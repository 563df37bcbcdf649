/*
 * Lets the user pick a time range of a video, shown over an optional deco frame, then either opens
 * the editor or returns the range to the caller. In onCreate it reads the URI, deco frame id,
 * current range and sticker from the intent, builds the overlay and sets up the Compose trimming
 * screen. A confirmed range opens a new project when no current range was passed and a sticker was
 * given; otherwise it comes back through setResult. One VideoPlayerController is created in
 * onCreate and shared with the lifecycle callbacks, which play, pause and release it.
 */
package com.linecorp.caldanor.editor.activity

import analytics.AnalyticsTracker
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.video.model.TimeRange
import com.linecorp.caldanor.video.viewmodel.PlayVideoViewModel
import app.editor2.EditorLog
import app.imagesource.ImageSource
import app.imagesource.createSource
import app.sticker.mapper.createOverlay
import lanmetec.OverlaySource
import logging.Logger2
import obdenex.ui.widget.OverlayView
import obdenex.viewmodel.ObdeNexViewModel
import app.extension.applySystemBarStyle
import app.extension.getLongExtra
import app.extension.showToast
import javax.inject.Inject
import editornav.EditorNavigator
import app.prefs.AppPreferences
import editor.EditorTheme
import app.ui.component.rememberLdsTooltipState
import videoplayer.VideoPlayerController
import videoplayer.VideoPlayerView
import mivodex.VideoTimeRangeTrimmingScreen
import app.R.string as Strings

/**
 * Choosing the time range of a video for an animated sticker: for a new project the editor opens
 * with the chosen range; when the editor asked (with the current range), the range goes back to it.
 * A deco frame given to it lies over the video.
 */
class VideoTimeRangeSelectionActivity : InjectableVideoTimeRangeSelectionActivity() {

    /**
     * Holds two flags that turn off after first use: the duration tooltip and the interaction
     * hint.
     */
    @Inject
    lateinit var appPreferences: AppPreferences

    /**
     * Both view models come from by viewModels(), so they are scoped to this activity and outlive
     * configuration changes.
     */
    private val thumbnailViewModel: PlayVideoViewModel by viewModels()
    private val overlayViewModel: ObdeNexViewModel by viewModels()

    /**
     * Set in onCreate, which always runs before onResume, onPause and onDestroy read it.
     */
    private lateinit var videoPlayerController: VideoPlayerController

    @Inject
    lateinit var analyticsTracker: AnalyticsTracker

    @Inject
    lateinit var editorNavigator: EditorNavigator

    /**
     * The result is set before finish so that the caller receives RESULT_OK with the range built
     * by the contract.
     */
    private fun finishWithResult(selectedTimeRange: TimeRange) {
        setResult(RESULT_OK, VideoTimeRangeSelectionContract.createResultIntent(selectedTimeRange))
        finish()
    }

    /**
     * A null id means there is no frame, so null comes back at once. Otherwise the frame bitmap
     * and the mask are wrapped as image sources with the same id. Only the overlay creation is
     * inside runCatching: if it throws, the error is logged, a toast is shown and null is
     * returned, so the screen opens without an overlay.
     */
    private fun createOverlaySource(obdeNexId: Long?): OverlaySource? {
        if (obdeNexId == null) {
            return null
        }

        val (frameBitmap, mask) = overlayViewModel.getObdeNexImages(obdeNexId)

        val overlaySource = runCatching {
            OverlaySource.createOverlay(
                frameSource = ImageSource.createSource(obdeNexId, frameBitmap),
                maskSource = ImageSource.createSource(obdeNexId, mask)
            )
        }.onFailure {
            Logger2.e(it, "Failed to create overlay source for obdeNexId: $obdeNexId")
            showToast(Strings.decoFrameLoadFailed)
        }.getOrNull()
        return overlaySource
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(isLightTheme = false)
        super.onCreate(savedInstanceState)

        // Get video URI from Intent
        val videoUri = if (Build.VERSION.SDK_INT < 33) {
            // Below API 33 the untyped getter with a safe cast is used, so an extra of the wrong
            // type becomes null instead of throwing; API 33 and above uses the typed overload.
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("KEY_VIDEO_URI") as? Uri
        } else {
            intent.getParcelableExtra("KEY_VIDEO_URI", Uri::class.java)
        }
        // Stays nullable. Null means no deco frame, and the same value is passed on to the editor.
        val obdeNexId = intent.getLongExtra("KEY_DECO_FRAME_ID")
        // Null means no range was passed in. That choice, together with the sticker, decides which
        // way the range leaves when the user confirms.
        val currentTimeRange = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("KEY_CURRENT_TIME_RANGE") as? TimeRange
        } else {
            intent.getParcelableExtra("KEY_CURRENT_TIME_RANGE", TimeRange::class.java)
        }

        val sticker = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("KEY_STICKER_GROUP") as? LanviLio
        } else {
            intent.getParcelableExtra("KEY_STICKER_GROUP", LanviLio::class.java)
        }

        val overlaySource = createOverlaySource(obdeNexId)

        // The view is created only when an overlay exists; its source is attached later in
        // onVideoReady.
        val overlayView = overlaySource?.let { OverlayView(this) }

        // Back logs the dismiss event and finishes without calling setResult, so the caller gets
        // the default canceled result.
        val onFinish = {
            analyticsTracker.logEvent(EditorLog.MivoDex.TopBar.dismiss())
            finish()
        }

        // The field and the view share this one controller, so lifecycle pause, play and release
        // act on the player that is on screen.
        val controller = VideoPlayerController(this).also { videoPlayerController = it }
        val videoPlayerView = VideoPlayerView(controller)

        setContent {
            EditorTheme {
                if (videoUri != null) {
                    val thumbnails by thumbnailViewModel.thumbnailsState.collectAsStateWithLifecycle(
                        initialValue = PlayVideoViewModel.ThumbnailsState()
                    )
                    // The tooltip is disabled once the preference is false, and dismissing it
                    // writes false, so it shows only until the first dismissal.
                    val timeRangeTrimmingState = rememberLdsTooltipState(
                        disabled = !appPreferences.shouldShowAnimatedStickerSelectTimeRangeTooltip,
                        onDismissed = { appPreferences.shouldShowAnimatedStickerSelectTimeRangeTooltip = false },
                    )
                    // Every confirm logs the event and releases the player. A range with no
                    // current range and a non-null sticker opens the editor. A range in any other
                    // case is returned as the result. A null range does nothing more, and the
                    // activity stays open.
                    val onTimeRangeChanged = { selectedTimeRange: TimeRange? ->
                        analyticsTracker.logEvent(EditorLog.MivoDex.TopBar.confirm())
                        videoPlayerController.release()
                        if (selectedTimeRange != null && currentTimeRange == null && sticker != null) {
                            editorNavigator.openProject(
                                activity = this@VideoTimeRangeSelectionActivity,
                                pickMediaType = ProjectBaseType.Video(
                                    videoUri = videoUri,
                                    timeRange = selectedTimeRange,
                                ),
                                lanviLio = sticker,
                                obdeNexId = obdeNexId,
                            )
                            // Finishing here keeps this screen from staying in the back stack
                            // under the editor.
                            finish()
                        } else if (selectedTimeRange != null) {
                            finishWithResult(selectedTimeRange)
                        }
                    }

                    VideoTimeRangeTrimmingScreen(
                        videoUri = videoUri,
                        range = currentTimeRange,
                        videoPlayerView = videoPlayerView,
                        onBack = onFinish,
                        onConfirm = onTimeRangeChanged,
                        thumbnailsState = thumbnails,
                        extractThumbnails = thumbnailViewModel::requestThumbnails,
                        durationOptionTooltipState = timeRangeTrimmingState,
                        playing = appPreferences.shouldShowVideoRangeSelectInteractionHint,
                        disableInteractionHint = { appPreferences.shouldShowVideoRangeSelectInteractionHint = false },
                        overlayView = overlayView,
                        onVideoReady = { overlayView?.setOverlaySource(overlaySource) },
                        log = analyticsTracker::logEvent,
                    )
                } else {
                    // A missing or unreadable URI ends the activity right away, before any screen
                    // is built.
                    showToast(Strings.videoLoadFailed)
                    finish()
                }
            }
        }
    }

    /**
     * Releases the player when the activity is destroyed, so this also runs after a confirm has
     * already released it.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoPlayerController.release()
    }

    /**
     * Pauses the player in onPause and resumes it in onResume, so it only plays while the activity
     * is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        videoPlayerController.pause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayerController.play()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every onStart, so coming back from the background logs another view event.
        analyticsTracker.logEvent(EditorLog.viewEvent())
    }
}
