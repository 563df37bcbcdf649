package com.linecorp.caldanor.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.activity.viewModels
import androidx.camera.view.PreviewView
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.core.view.doOnLayout
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import editor.ui.component.rememberEditorBottomSheetScaffoldState
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import obdenex.viewmodel.ObdeNexViewModel
import app.mask2.MaskState
import elleto.ObdeNexPanel
import lanmetec.ObdeNexCategoryState
import effect.FlowCollectEffect
import app.extension.applySystemBarStyle
import extension.defaultErrorMessage
import javax.inject.Inject
import kotlin.time.Duration
import kotlinx.coroutines.launch
import editornav.EditorNavigator
import app.mediapermission.PermissionHost
import app.mediapermission.PermissionLauncher
import app.mediapermission.PermissionResult
import app.imageutil.hasAllPermissions
import app.prefs.AppPreferences
import app.camera.recorder.CameraRecorderViewModel
import resources.R
import app.screen.RecordVideoScreen
import editor.EditorTheme
import analytics.AnalyticsTracker
import app.ui.component.rememberLdsTooltipState
import caldanor.compose.ui.CameraRecorderScreen

/**
 * Screen for recording a short video over the camera preview with an optional frame item chosen
 * from a bottom panel; a finished clip either opens the editor or, when picked from the gallery,
 * is handed back to the caller as the activity result.
 */
class CameraRecorderActivity : CameraRecorderHiltActivity() {

    companion object {
        /**
         * The sticker group is the only extra written, and navigateToEditor does nothing when it
         * is absent, so callers must always go through this factory.
         */
        fun create(context: Context, launchData: LaunchData): Intent =
            Intent(context, CameraRecorderActivity::class.java).apply {
                // The key must match the one read by the lanviLio delegate.
                putExtra("KEY_STICKER_GROUP", launchData.lanviLio)
            }
    }

    /**
     * Used both for the screen view event in onStart and, as onLogEvent, for every event the
     * screen reports.
     */
    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    @Inject
    lateinit var editorNavigator: EditorNavigator

    /**
     * Holds the flag deciding whether the top tooltip is shown; the tooltip's callback clears it,
     * so it is shown until that callback runs once.
     */
    @Inject
    lateinit var userPreferences: AppPreferences

    /**
     * Nullable: a missing or unreadable extra makes navigateToEditor return without opening
     * anything.
     */
    private val lanviLio by IntentExtraDelegate<LanviLio>("KEY_STICKER_GROUP")

    /**
     * Assigned in onCreate because result launchers must be registered before the activity reaches
     * STARTED.
     */
    private lateinit var videoPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>

    private val viewModel: CameraRecorderViewModel by viewModels()

    /**
     * The only permissions the permission launcher asks for and the only ones checked on every
     * onStart.
     */
    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

    /**
     * API 33 and above use the media-specific permission instead of the general storage one; this
     * set is only checked, never requested, and gates loading the latest gallery video.
     */
    private val storagePermissions =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
        }

    /**
     * Built during construction with this activity as host, so it covers camera permissions only.
     */
    private val permissionManager = PermissionLauncher(
        requester = PermissionHost.ActivityHost(activity = this),
        permissionList = cameraPermissions,
    )

    /**
     * One host shared by the scaffold, the camera-binding effect and the effect collector, so
     * every message appears in the same snackbar slot.
     */
    private val snackbarHost = SnackbarHostState()

    private val obdeNexViewModel: ObdeNexViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(isLightTheme = true)
        super.onCreate(savedInstanceState)
        // Registered before setContent and before onStart, as the result API requires.
        videoPickerLauncher = registerVideoPicker()

        // Runs before setContent so the composition's first read of cameraController comes after
        // initialization.
        viewModel.initCameraController(this)

        // Serves as the camera preview surface: it is bound by bindCameraUseCases, reused by
        // switchCamera and handed to the screen; a new one is made each time onCreate runs.
        val customTooltipRoot = PreviewView(this)

        setContent {
            val cameraController = viewModel.cameraController
            // These collectors stop below STARTED; until each flow emits, the screen sees Idle, a
            // default CameraState, no video, no selection and a zero elapsed time.
            val recordingState by viewModel.uiStateFlow.collectAsStateWithLifecycle(
                initialValue = CameraRecorderViewModel.UiState.Idle,
            )
            val cameraState by viewModel.cameraStateFlow.collectAsStateWithLifecycle(
                initialValue = CameraRecorderViewModel.CameraState(),
            )
            val videoUri by viewModel.videoUriFlow.collectAsStateWithLifecycle(initialValue = null)
            val selectedObdeNex by viewModel.obdeNexFlow.collectAsStateWithLifecycle(initialValue = null)
            val recordingElapsedMillis by viewModel.recordingStateFlow.collectAsStateWithLifecycle(
                initialValue = CameraRecorderViewModel.RecordingState(Duration.ZERO),
            )

            // Kept across recompositions with no keys; selectedObdeNex is a delegated State, so
            // panelState reads the current selection on every call. The frame sheet downloads a
            // frame before it selects it.
            val obdeNexPanelListener = remember {
                // Most panel callbacks are empty here; only reset, selectItem and setCategory
                // change anything, and every item is reported as selectable.
                object : ObdeNexPanel {
                    /**
                     * For example, a selection with obdeNexId 42 yields ObdeNexApplied(42); no
                     * selection yields Unapplied.
                     */
                    override val panelState: MaskState
                        get() = selectedObdeNex?.let { MaskState.ObdeNexApplied(it.obdeNexId) } ?: MaskState.Unapplied

                    override fun show() {}

                    override fun hide() {}

                    override fun selectFace(faceIndex: Int) {}

                    override fun reset() {
                        // Passing null clears the selection, which flows back through obdeNexFlow
                        // and turns panelState into Unapplied.
                        viewModel.selectObdeNex(null)
                    }

                    override fun refresh() {}

                    override fun isItemSelectable(
                        isNewObdeNex: Boolean?,
                        item: ObdeNexToolBarItem,
                        selectedCategory: ObdeNexCategoryState,
                    ): Boolean = true

                    override fun selectItem(item: ObdeNexToolBarItem) {
                        // The view model owns the selection; the panel only sees it again through
                        // selectedObdeNex.
                        viewModel.selectObdeNex(item)
                    }

                    override fun setCategory(editorObdeNexCategory: ObdeNexCategoryState) {
                        // Only the recently used category triggers a list refresh; other
                        // categories are ignored.
                        if (editorObdeNexCategory is ObdeNexCategoryState.NoDownload) {
                            obdeNexViewModel.reloadRecentUsedDecoFrames(StickerType.ANIMATION)
                        }
                    }
                }
            }

            val editorBottomSheetScaffoldState = rememberEditorBottomSheetScaffoldState(
                snackbarHostState = snackbarHost,
            )

            EditorTheme {
                // Read directly from preferences during composition rather than observed, so a
                // change is picked up at the next read.
                val shouldShowTopTutorial = userPreferences.shouldShowCameraRecordWithObdeNexTooltip
                val topTutorialState = rememberLdsTooltipState(false, !shouldShowTopTutorial, {
                    // Clearing the flag here means later compositions pass true as the second
                    // argument.
                    userPreferences.shouldShowCameraRecordWithObdeNexTooltip = false
                })

                CameraRecorderScreen(
                    data = recordingState,
                    recordingTimeData = recordingElapsedMillis,
                    permission = cameraState,
                    bottomSheetState = editorBottomSheetScaffoldState,
                    videoUri = videoUri,
                    selectedObdeNexData = selectedObdeNex,
                    customTooltipRoot = customTooltipRoot,
                    onClose = { finish() },
                    onOpenAppSettings = ::openAppSettings,
                    onBackPressed = { onBackPressedDispatcher.onBackPressed() },
                    obdeNexPanelListener = obdeNexPanelListener,
                    onSwitchCamera = {
                        lifecycleScope.launch {
                            // Launched in the activity scope so the switch outlives the click and
                            // is cancelled only with the activity; with no controller the call is
                            // skipped.
                            cameraController?.switchCamera(this@CameraRecorderActivity, customTooltipRoot)
                        }
                    },
                    onStartRecording = viewModel::startRecording,
                    onStopRecording = viewModel::stopRecording,
                    onDeleteRecording = viewModel::stopRecordingForDelete,
                    onRemoveVideo = viewModel::discardPlayingVideo,
                    onSelectVideo = { handleVideoUri(it) },
                    topTutorialState = topTutorialState,
                    onLogEvent = trackingUtil::logEvent,
                )
            }

            val lifecycleOwner = LocalLifecycleOwner.current
            // Binds the camera to the preview once it is laid out, or unbinds it after recording.
            LaunchedEffect(cameraState, recordingState, cameraController) {
                when (recordingState) {
                    CameraRecorderViewModel.UiState.Idle,
                    is CameraRecorderViewModel.UiState.Recording,
                    -> {
                        // REQUESTING and DENIED, or an uninitialized camera, leave the preview
                        // unbound until a later state change restarts the effect.
                        if (!cameraState.cameraInitialized ||
                            cameraState.cameraPermissionStatus != CameraRecorderViewModel.PermissionStatus.GRANTED
                        ) {
                            return@LaunchedEffect
                        }
                        if (cameraState.hasUsableCamera) {
                            // The isBound check keeps repeated restarts during Idle or Recording
                            // from binding a second time.
                            if (cameraController != null && !cameraController.isBound()) {
                                // doOnLayout runs at once if the view is already laid out,
                                // otherwise after its next layout; binding is launched in the
                                // activity scope, so a restart of this effect does not cancel it.
                                customTooltipRoot.doOnLayout {
                                    lifecycleScope.launch {
                                        runCatching {
                                            // Any exception from binding is caught and reported as
                                            // camera unavailable instead of ending the activity.
                                            cameraController.bindCameraUseCases(lifecycleOwner, customTooltipRoot)
                                        }.onFailure {
                                            snackbarHost.showSnackbar(getString(R.string.camera_unavailable))
                                        }
                                    }
                                }
                            }
                        } else {
                            // Shown on each restart that finds no usable camera, so repeated state
                            // changes can repeat the message.
                            snackbarHost.showSnackbar(getString(R.string.camera_unavailable))
                        }
                    }

                    is CameraRecorderViewModel.UiState.VideoPlaying -> {
                        // Playback releases the camera; returning to Idle or Recording rebinds it
                        // through the branch above.
                        cameraController?.unbindCameraUseCases()
                    }
                }
            }

            // Each effect type maps to one message; the load failure uses the shared default error
            // text.
            FlowCollectEffect(viewModel.effectFlow) { effect ->
                val message = when (effect) {
                    is CameraRecorderViewModel.Effect.ShowCameraError -> getString(R.string.camera_error)
                    is CameraRecorderViewModel.Effect.ShowRecordingTooShort -> getString(R.string.recording_too_short)
                    is CameraRecorderViewModel.Effect.ShowSavingVideo -> getString(R.string.saving_video)
                    is CameraRecorderViewModel.Effect.ShowRecordingFailed -> getString(R.string.recording_failed)
                    is CameraRecorderViewModel.Effect.ShowLoadFailed -> defaultErrorMessage(this@CameraRecorderActivity)
                }
                // showSnackbar suspends until the message is dismissed, so effects are shown one
                // after another.
                snackbarHost.showSnackbar(message)
            }
        }

        // Loads the animation category list once the content is set.
        selectAnimationType()
    }

    /**
     * Runs on every return to the foreground, so a permission granted in system settings is picked
     * up; status is refreshed before a request is considered.
     */
    override fun onStart() {
        super.onStart()
        trackingUtil.logEvent(
            RecordVideoScreen.viewEvent(),
        )
        refreshCameraPermission()
        refreshStoragePermission()
        checkCameraPermission()
    }

    private fun checkCameraPermission() {
        // Only asks when at least one camera permission is missing.
        if (!hasAllPermissions(cameraPermissions)) {
            requestScreenPermissions()
        }
    }

    /**
     * Both the video and the sticker group are required; either being null opens nothing.
     */
    private fun navigateToEditor(
        videoUri: Uri?,
        obdeNexId: Long?,
    ) {
        videoUri ?: return
        lanviLio?.also { group ->
            editorNavigator.openVideo(
                this,
                videoUri,
                group,
                obdeNexId,
            )
        }
    }

    private fun registerVideoPicker(): ActivityResultLauncher<PickVisualMediaRequest> {
        // A null uri from the picker means nothing was chosen.
        return registerForActivityResult(PickVisualMedia()) { uri ->
            onVideoPicked(uri)
        }
    }

    private fun selectAnimationType() {
        obdeNexViewModel.reloadObdeNexListWithCategory(StickerType.ANIMATION)
    }

    private fun handleVideoUri(videoUri: Uri) {
        // The UI state is cleared before leaving, and the current selection's id is read at the
        // moment of the call.
        viewModel.clearUiState()
        navigateToEditor(videoUri, viewModel.obdeNexFlow.value?.obdeNexId)
    }

    private fun refreshCameraPermission() {
        // Maps permission to GRANTED or DENIED only; REQUESTING is set solely by
        // requestScreenPermissions.
        val status = if (hasAllPermissions(cameraPermissions)) {
            CameraRecorderViewModel.PermissionStatus.GRANTED
        } else {
            CameraRecorderViewModel.PermissionStatus.DENIED
        }
        viewModel.updateCameraPermissionStatus(status)
    }

    private fun refreshStoragePermission() {
        val hasPermission = hasAllPermissions(storagePermissions)
        // Without storage access the latest gallery video is simply not loaded; no request is
        // made.
        if (!hasPermission) {
            return
        }
        viewModel.loadLatestGalleryVideoUri()
    }

    private fun onVideoPicked(uri: Uri?) {
        // Returning early keeps the activity open when the picker closes without a choice.
        uri ?: return
        finishWithResult(
            videoUri = uri,
            selectedStickerId = viewModel.obdeNexFlow.value?.obdeNexId,
        )
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package: URI opens the details page of this app rather than the settings list.
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }

    private fun requestScreenPermissions() {
        // Guards against a second request while one is still outstanding, for example when onStart
        // runs again during the dialog.
        if (permissionManager.isPending()) return
        lifecycleScope.launch {
            // Both outcomes re-read the real permission state, so the status always leaves
            // REQUESTING after the dialog answers.
            viewModel.updateCameraPermissionStatus(CameraRecorderViewModel.PermissionStatus.REQUESTING)
            when (permissionManager.awaitPermissions()) {
                is PermissionResult.Allowed,
                is PermissionResult.HasDeniedPermission,
                -> refreshCameraPermission()
            }
        }
    }

    private fun finishWithResult(videoUri: Uri?, selectedStickerId: Long?) {
        if (videoUri != null) {
            // A persistable read grant lets the caller keep reading the video after this activity
            // finishes.
            contentResolver.takePersistableUriPermission(videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        setResult(
            Activity.RESULT_OK,
            PickMediaSourceContract.createIntent(videoUri, selectedStickerId),
        )
        // Finishes with RESULT_OK carrying the video and the selected sticker id, which is null
        // when nothing was selected.
        finish()
    }
}
