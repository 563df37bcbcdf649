/*
 * Lays out the recorder as a column over black: a top bar, a central box with either the camera
 * preview or playback, an optional frame sheet, and a bottom control row. The UiState in data
 * decides which controls appear. Idle offers the thumbnail, record, frame and switch buttons;
 * Recording shows a timer and a stop button; VideoPlaying shows retake and use. Taps on the main
 * controls are logged through onLogEvent before their callback runs. Only the sheet's visibility
 * is local state; every other value arrives as a parameter, so the caller drives each transition
 * between states.
 */
package caldanor.compose.ui

import analytics2.AnalyticsEvent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.camera.recorder.CameraRecorderViewModel.CameraState
import app.camera.recorder.CameraRecorderViewModel.PermissionStatus
import app.camera.recorder.CameraRecorderViewModel.RecordingState
import app.camera.recorder.CameraRecorderViewModel.UiState
import app.screen.RecordVideoScreen.RecordVideoDetailScreen.RecordVideoActions
import app.ui.component.DismissState
import app.ui.component.LdsTooltipBox
import coil.compose.AsyncImage
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import com.linecorp.caldanor.model.StickerType
import editor.ui.component.ScaffoldState
import elleto.DownloadableObdeNexSheet
import elleto.ObdeNexPanel
import resources.R

/**
 * The camera recorder: the camera's preview with the chosen deco frame over it, the record and stop
 * buttons, and, once a video is recorded, its playback with "retake" and "use". The latest video of
 * the device opens from its thumbnail; the frame sheet opens from the frame button.
 */
@Composable
fun CameraRecorderScreen(
    data: UiState,
    recordingTimeData: RecordingState,
    permission: CameraState,
    bottomSheetState: ScaffoldState,
    videoUri: Uri?,
    selectedObdeNexData: ObdeNexToolBarItem?,
    customTooltipRoot: PreviewView,
    onClose: () -> Unit,
    onOpenAppSettings: () -> Unit,
    onBackPressed: () -> Unit,
    obdeNexPanelListener: ObdeNexPanel,
    onSwitchCamera: () -> Unit,
    onStartRecording: () -> Unit,
    onStopRecording: () -> Unit,
    onDeleteRecording: () -> Unit,
    onRemoveVideo: () -> Unit,
    onSelectVideo: (Uri) -> Unit,
    topTutorialState: DismissState,
    onLogEvent: (AnalyticsEvent) -> Unit,
) {
    // rememberSaveable keeps the sheet open across configuration changes. The sheet is drawn only
    // while Idle, so if recording starts with the flag still true, the sheet reappears once the
    // state returns to Idle.
    var showFrames by rememberSaveable { mutableStateOf(false) }
    // Leaving while recording discards the recording; leaving a recorded video discards the video.
    BackHandler(enabled = data is UiState.Recording) { onDeleteRecording() }
    // data holds only one state, so at most one of these handlers is enabled. In Idle neither is
    // enabled, and back falls through to the dispatcher's other callbacks.
    BackHandler(enabled = data is UiState.VideoPlaying) { onRemoveVideo() }
    // The frame button's tooltip shows once the camera can record.
    LaunchedEffect(permission.isReadyToRecord) {
        // The effect reruns each time readiness changes, and this check keeps a change to false
        // from showing the tooltip.
        if (permission.isReadyToRecord) topTutorialState.show()
    }

    // The top bar has a fixed height of 56dp and holds a single button, which depends on the
    // state.
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        Row(Modifier.fillMaxWidth().height(56.dp), verticalAlignment = Alignment.CenterVertically) {
            if (data is UiState.VideoPlaying) {
                // During playback the top-left button is retake, and it calls onBackPressed; the
                // bottom retake calls onRemoveVideo instead.
                ScreenButton(R.string.camera_retake) { onBackPressed() }
            } else {
                // Close is enabled only in Idle, so it cannot end a recording. Back during a
                // recording goes to onDeleteRecording instead.
                ScreenButton(R.string.camera_close, enabled = data is UiState.Idle) {
                    onLogEvent(RecordVideoActions.closeAction())
                    onClose()
                }
            }
        }
        // weight(1f) gives this box all the height left over after the 56dp bar, the optional
        // sheet and the 140dp control row.
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            when (data) {
                is UiState.VideoPlaying -> {
                    // Keyed on the uri, so a new video gets fresh playback state, while
                    // recompositions of the same video keep the existing state.
                    val previewState = remember(data.videoUri) { VideoPreviewState() }
                    VideoPreview(data.videoUri, previewState, Modifier.fillMaxSize())
                }

                else -> {
                    // AndroidView hosts the caller's PreviewView as it is. This screen only places
                    // the view; it does not bind a camera to it.
                    AndroidView(factory = { customTooltipRoot }, modifier = Modifier.fillMaxSize())
                    // Drawn after the preview, so the frame lies on top at full size. With no
                    // frame chosen, only the preview shows, and no frame is drawn over playback.
                    selectedObdeNexData?.let { AsyncImage(model = it.frame, contentDescription = null, modifier = Modifier.fillMaxSize()) }
                }
            }
            // The denial notice is composed after the preview, so it sits over it, and its button
            // sends the user to the app's settings.
            if (permission.cameraPermissionStatus == PermissionStatus.DENIED) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(R.string.camera_permission_denied), color = Color.White)
                    ScreenButton(R.string.camera_open_settings, onClick = onOpenAppSettings)
                }
            }
            if (data is UiState.Recording) {
                // inWholeSeconds truncates. For example, 125.9 s becomes 125, which shows as 2:05
                // (125/60 = 2, 125%60 = 5). Minutes have no cap, so 3600 s shows as 60:00.
                val seconds = recordingTimeData.recordedDuration.inWholeSeconds
                Text("%d:%02d".format(seconds / 60, seconds % 60), color = Color.White, modifier = Modifier.align(Alignment.TopCenter).padding(8.dp))
            }
            // Declared last in the box, so snackbars draw above the preview, the overlays and the
            // timer. The frame sheet posts to the same host.
            SnackbarHost(bottomSheetState.snackbarHostState, Modifier.align(Alignment.BottomCenter))
        }
        // The sheet sits between the preview box and the control row, and it closes only through
        // onPrimaryClicked.
        if (showFrames && data is UiState.Idle) {
            DownloadableObdeNexSheet(
                stateHolder = obdeNexPanelListener,
                snackbarHostState = bottomSheetState.snackbarHostState,
                onPrimaryClicked = { showFrames = false },
                directRenderingType = StickerType.ANIMATION,
                enabled = true,
                useTabletThemeStyle = false,
            )
        }
        // SpaceBetween puts the first item at the left edge and the last at the right, so side
        // slots a state leaves empty are filled with 64dp boxes.
        Row(
            Modifier.fillMaxWidth().height(140.dp).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            when (data) {
                UiState.Idle -> {
                    // The 64dp box is kept even when there is no uri, so the record button stays
                    // in the middle slot.
                    Box(Modifier.size(64.dp), contentAlignment = Alignment.Center) {
                        videoUri?.let { uri ->
                            VideoThumbnailButton(uri) {
                                onLogEvent(RecordVideoActions.selectFileAction())
                                onSelectVideo(uri)
                            }
                        }
                    }
                    // The label is read here because stringResource is composable and the
                    // semantics lambda is not.
                    val recordLabel = stringResource(R.string.camera_record)
                    // Enabled by the same readiness flag that triggers the frame tooltip above.
                    RecordButton(
                        modifier = Modifier.semantics { contentDescription = recordLabel },
                        onClick = {
                            onLogEvent(RecordVideoActions.startRecordingAction())
                            onStartRecording()
                        },
                        enabled = permission.isReadyToRecord,
                    )
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The tooltip's state is shown by the LaunchedEffect above and disabled by
                        // the first tap on the frame button.
                        LdsTooltipBox(stringResource(R.string.camera_record_with_frame_tooltip), topTutorialState) {
                            ScreenButton(R.string.camera_frame) {
                                onLogEvent(RecordVideoActions.obdenexAction())
                                topTutorialState.disable()
                                showFrames = true
                            }
                        }
                        if (permission.canSwitchCamera) {
                            ScreenButton(R.string.camera_switch) {
                                onLogEvent(RecordVideoActions.switchCameraAction())
                                onSwitchCamera()
                            }
                        }
                    }
                }

                is UiState.Recording -> {
                    // Empty boxes on both sides of the stop button fill the same slots as in Idle,
                    // so stop stays centred.
                    Box(Modifier.size(64.dp))
                    val stopLabel = stringResource(R.string.camera_stop)
                    // Stop is disabled while the recorded video is being saved, so another tap
                    // cannot call onStopRecording during the save.
                    StopRecordingButton(
                        modifier = Modifier.semantics { contentDescription = stopLabel },
                        onClick = {
                            onLogEvent(RecordVideoActions.stopRecordingAction())
                            onStopRecording()
                        },
                        enabled = !data.isSavingRecordedVideo,
                    )
                    Box(Modifier.size(64.dp))
                }

                is UiState.VideoPlaying -> {
                    // This retake calls onRemoveVideo directly and logs no event.
                    ScreenButton(R.string.camera_retake, onClick = onRemoveVideo)
                    ScreenButton(R.string.camera_use_video) {
                        onLogEvent(RecordVideoActions.finishAction())
                        // Use hands the recorded uri to the same onSelectVideo as the thumbnail,
                        // so the caller receives both the same way.
                        onSelectVideo(data.videoUri)
                    }
                }
            }
        }
    }
}

/** The device's latest video, which opens like a recorded one. */
@Composable
private fun VideoThumbnailButton(videoUri: Uri, onClick: () -> Unit) {
    // Coil loads the video uri as a 40dp image inside the text button.
    TextButton(onClick = onClick) {
        AsyncImage(model = videoUri, contentDescription = stringResource(R.string.camera_latest_video), modifier = Modifier.size(40.dp))
    }
}

/**
 * The gray for the disabled state is set explicitly, because the Text's own colour overrides the
 * button's disabled content colour.
 */
@Composable
private fun ScreenButton(text: Int, enabled: Boolean = true, onClick: () -> Unit) {
    TextButton(onClick = onClick, enabled = enabled) {
        Text(stringResource(text), color = if (enabled) Color.White else Color.Gray)
    }
}
