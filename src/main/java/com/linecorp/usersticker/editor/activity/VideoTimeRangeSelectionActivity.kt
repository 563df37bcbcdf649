/*
 * Lets the user pick a time range from a video passed in the launching intent, optionally shown
 * with a deco frame overlay, and then either opens the editor with that range or returns it to the
 * caller. onCreate reads the intent extras, builds the overlay, keeps the player controller in a
 * field and sets the Compose trimming screen. The lifecycle callbacks then pause, resume and
 * release that same controller. Two extras decide the exit path: the current time range and the
 * sticker group. Analytics events are logged on start, close and confirm.
 */
package com.linecorp.usersticker.editor.activity

import analytics.AnalyticsTracker
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.linecorp.usersticker.editor.model.project.ProjectBaseType
import com.linecorp.usersticker.model.LanviLio
import com.linecorp.usersticker.tracking.uts.buildEvent
import com.linecorp.usersticker.video.model.TimeRange
import obdenex.viewmodel.ObdeNexViewModel
import editor.ToastMessage
import app.editor2.EditorTop
import extension.applySystemBarStyle
import extension.getLongExtra
import extension.showToast
import app.imagesource.ImageSource
import imagesource.createSource
import javax.inject.Inject
import logging.Logger2
import mapper.createOverlay
import navigation.EditorNavigator
import lanmetec.OverlaySource
import app.prefs.AppPreferences
import theme.EditorThemeContent
import app.thumbnail.ThumbnailViewModel
import tooltip.rememberLdsTooltipState
import videoplayer.VideoPlayerController
import videoplayer.VideoPlayerView
import mivodex.VideoTimeRangeTrimmingScreen
import obdenex.ui.widget.OverlayView

/**
 * Activity for video time range selection.
 */
class VideoTimeRangeSelectionActivity : InjectableVideoTimeRangeSelectionActivity() {

    @Inject
    lateinit var userPreferences: AppPreferences

    private val thumbnailViewModel: ThumbnailViewModel by viewModels()
    private val overlayViewModel: ObdeNexViewModel by viewModels()
    /**
     * Assigned in onCreate. onResume, onPause and onDestroy all use it, so it must be set before
     * those run.
     */
    private lateinit var videoPlayerController: VideoPlayerController

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    @Inject
    lateinit var editorNavigator: EditorNavigator

    /**
     * Hands the range back through the contract's intent with RESULT_OK. This path is used when a
     * current range was passed in or there is no sticker group.
     */
    private fun finishWithResult(selectedTimeRange: TimeRange) {
        setResult(RESULT_OK, VideoTimeRangeSelectionContract.createIntent(selectedTimeRange))
        finish()
    }

    /**
     * Returns null when there is no frame id, or when building the frame and mask sources throws.
     * A failure is logged and shown as a toast, and the screen then runs without an overlay.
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
            showToast(this, ToastMessage.DECO_FRAME_LOAD_FAILED)
        }.getOrNull()
        return overlaySource
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(isDarkMode = false)
        super.onCreate(savedInstanceState)

        // Get video URI from Intent
        val videoUri = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("KEY_VIDEO_URI") as? Uri
        } else {
            intent.getParcelableExtra("KEY_VIDEO_URI", Uri::class.java)
        }
        val deco = getIntent().getLongExtra("KEY_DECO_FRAME_ID")
        // Same API split as for the URI. From API 33 the class-typed getter is used; below it, the
        // deprecated getter plus a safe cast is used, so a missing or wrongly typed extra gives
        // null.
        val otc  = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            getIntent().getParcelableExtra<Parcelable>("KEY_CURRENT_TIME_RANGE") as? TimeRange
        } else {
            getIntent().getParcelableExtra("KEY_CURRENT_TIME_RANGE", TimeRange::class.java)
        }

        val sticker  = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            getIntent().getParcelableExtra<Parcelable>("KEY_STICKER_GROUP") as? LanviLio
        } else {
            getIntent().getParcelableExtra("KEY_STICKER_GROUP", LanviLio::class.java)
        }

        val overlaySource = createOverlaySource(deco)

        // The view exists only when there is an overlay source. The source itself is attached
        // later, when the screen reports that the overlay is shown.
        val overlayView = overlaySource?.let { OverlayView(this) }

        // Closing sets no result, so a caller waiting for one gets the default cancelled result.
        val onFinish =
            {
                trackingUtil.log(EditorTop.Click.Button.dismiss())
                finish()
            }

        // Create VideoPlayerView
        val controller = VideoPlayerController(this).also { videoPlayerController = it }
        // The same controller is kept in the field, so the lifecycle callbacks and the confirm
        // handler control the player this view shows.
        val videoPlayerView = VideoPlayerView(controller = controller)

        setContent {
            EditorThemeContent {
                if (videoUri != null) {
                    val thumbnails by thumbnailViewModel.thumbnailsStateFlow.collectAsStateWithLifecycle(
                        initialValue = ThumbnailViewModel.UiState()
                    )
                    // The tooltip shows while the preference flag is set. Dismissing it clears the
                    // flag, so it is not shown again.
                    val timeRangeTrimmingState = rememberLdsTooltipState(
                        isEnabled = userPreferences.shouldShowTopTutorial,
                        onDismissedState = { userPreferences.shouldShowTopTutorial = false },
                    )
                    // Logs confirm and releases the player before leaving. With no current range
                    // and a sticker group, the editor opens a new video project with the chosen
                    // range, the frame id and the sticker group. Any other combination, for
                    // example when a current range was passed, returns the range to the caller.
                    val onTimeRangeChanged = { selectedTimeRange: TimeRange ->
                        trackingUtil.log(EditorTop.Click.Button.confirm())
                        videoPlayerController.release()
                        if (otc == null && sticker != null) {
                            editorNavigator.startEditor(
                                context = this@VideoTimeRangeSelectionActivity,
                                projectBaseType = ProjectBaseType.Video(
                                    videoUri = videoUri,
                                    timeRange = selectedTimeRange,
                                ),
                                obdeNexId = deco,
                                lanviLio = sticker,
                            )
                            finish()
                        } else {
                            finishWithResult(selectedTimeRange)
                        }
                    }

                    VideoTimeRangeTrimmingScreen(
                        videoUri = videoUri,
                        initialTimeRange = otc,
                        videoPlayerView = videoPlayerView,
                        onClose = onFinish,
                        onRangeApplied = onTimeRangeChanged,
                        thumbnailsState = thumbnails,
                        onLoadThumbnails = thumbnailViewModel::extractThumbnails,
                        timeTrimmingState = timeRangeTrimmingState,
                        showGuide = userPreferences.shouldShowTrimmingGuide,
                        onGuideDismissed = { userPreferences.shouldShowTrimmingGuide = false },
                        overlayView = overlayView,
                        onOverlayShown = { overlayView?.setOverlaySource(overlaySource) },
                        logEvent = trackingUtil::log,
                    )
                } else {
                    // Without a video URI nothing can be trimmed, so the activity shows a toast
                    // and closes.
                    showToast(this, ToastMessage.VIDEO_LOAD_FAILED)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        videoPlayerController.release()
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses whenever the activity leaves the foreground and restarts in onResume.
        videoPlayerController.pause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayerController.play()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so returning from the background logs the screen event again.
        trackingUtil.log(EditorTop.buildEvent())
    }
}
