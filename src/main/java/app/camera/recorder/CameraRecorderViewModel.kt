/*
 * Drives a camera recording screen: it creates a camera controller, registers itself as that
 * controller's recording listener, and turns the controller's callbacks into state flows and
 * one-shot effects for the UI. A recording moves uiState from Idle to Recording(false) on start
 * and Recording(true) on stop. A later save or error callback then moves it to VideoPlaying or
 * back to Idle. The deleteOnFinish flag is shared between stopRecordingForDelete and those
 * callbacks, so a stop requested for deletion discards the resulting file instead of showing it.
 * Recording calls do nothing until initCameraController has set the controller, because every
 * controller call goes through a nullable reference.
 */
package app.camera.recorder

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.CameraController
import app.camera.createCameraController
import app.config.TimeDurations
import app.prefs.AppPreferences
import app.caldanor.repository.VideoRepository
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger2

class CameraRecorderViewModel(
    private val videoRepository: VideoRepository,
    private val userPreferences: AppPreferences,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel(), CameraController.RecordingCallback {

    /**
     * Stays null until the coroutine in initCameraController finishes, and until then every ?.
     * call on it is skipped.
     */
    var cameraController: CameraController? = null
        private set

    /**
     * Set by stopRecordingForDelete and reset by whichever of onVideoSaved or onVideoError runs
     * next, so one request discards only one finished recording.
     */
    private var deleteOnFinish = false

    private val _cameraState = MutableStateFlow(CameraState())
    val cameraStateFlow = _cameraState.asStateFlow()

    private val _videoUriState = MutableStateFlow<Uri?>(null)
    val videoUriFlow = _videoUriState.asStateFlow()

    private val _uiState = MutableStateFlow<UiState>(UiState.Idle)
    val uiStateFlow = _uiState.asStateFlow()

    private val _recordingState = MutableStateFlow(RecordingState(Duration.ZERO))
    val recordingStateFlow = _recordingState.asStateFlow()

    private val _obdeNexState = MutableStateFlow<ObdeNexToolBarItem?>(null)
    val obdeNexFlow = _obdeNexState.asStateFlow()

    /**
     * With no replay, an effect emitted while nothing collects is dropped, not delivered later.
     * Emits happen inside launch because emit is a suspend call.
     */
    private val _effectFlow = MutableSharedFlow<Effect>()
    val effectFlow = _effectFlow.asSharedFlow()

    sealed interface Effect {
        object ShowLoadFailed : Effect
        object ShowCameraError : Effect
        object ShowRecordingFailed : Effect
        object ShowSavingVideo : Effect
        object ShowRecordingTooShort : Effect
    }

    enum class PermissionStatus {
        REQUESTING,
        DENIED,
        GRANTED
    }

    data class CameraState(
        val cameraInitialized: Boolean = false,
        val cameraPermissionStatus: PermissionStatus = PermissionStatus.REQUESTING,
        val hasUsableCamera: Boolean = false,
        val canSwitchCamera: Boolean = false,
    ) {
        /**
         * All three conditions must hold; for example, GRANTED permission with hasUsableCamera
         * false still gives false.
         */
        val isReadyToRecord: Boolean
            get() = cameraInitialized && cameraPermissionStatus == PermissionStatus.GRANTED && hasUsableCamera
    }

    sealed interface UiState {
        object Idle : UiState
        data class Recording(val isSavingRecordedVideo: Boolean) : UiState
        data class VideoPlaying(val videoUri: Uri) : UiState
    }


    data class RecordingState(
        val recordedDuration: Duration
    )

    override fun onVideoSaved(videoUri: Uri, recordedDuration: Duration) {
        if (deleteOnFinish) {
            deleteOnFinish = false
            deleteVideo(videoUri)
            _uiState.value = UiState.Idle
            return
        }
        viewModelScope.launch {
            when {
                // The branches are checked in order, so the too-short test wins. A duration
                // exactly equal to maxRecordingDuration falls into the second branch because of
                // <=.
                recordedDuration < TimeDurations.minRecordingDuration -> {
                    _effectFlow.emit(Effect.ShowRecordingTooShort)
                    _uiState.value = UiState.Idle
                }

                recordedDuration <= TimeDurations.maxRecordingDuration -> {
                    _uiState.value = UiState.VideoPlaying(videoUri)
                }

                else -> {
                    // The flag is cleared before emitting, so ShowSavingVideo appears only the
                    // first time a recording runs over the limit. Later over-limit recordings go
                    // straight to playback.
                    if(userPreferences.shouldShowMaxVideoRecordingDurationToast) {
                        userPreferences.shouldShowMaxVideoRecordingDurationToast = false
                        _effectFlow.emit(Effect.ShowSavingVideo)
                    }
                    _uiState.value = UiState.VideoPlaying(videoUri)
                }
            }
        }
    }

    override fun onVideoError(error: Int) {
        // With a pending delete, the error is not reported and the UI simply returns to Idle.
        if (deleteOnFinish) {
            deleteOnFinish = false
            _uiState.value = UiState.Idle
            return
        }
        viewModelScope.launch {
            // Error code 3 maps to ShowCameraError, and every other code maps to
            // ShowRecordingFailed.
            if (error == 3) {
                _effectFlow.emit(Effect.ShowCameraError)
            } else {
                _effectFlow.emit(Effect.ShowRecordingFailed)
            }
            _uiState.value = UiState.Idle
        }
    }

    override fun onRecordingProgress(recordedDuration: Duration) {
        _recordingState.value = RecordingState(
            recordedDuration = recordedDuration
        )

        // Passing the limit calls stopRecording, which is why onVideoSaved can receive durations
        // above the maximum. Each further progress callback over the limit calls stopRecording
        // again.
        if (recordedDuration > TimeDurations.maxRecordingDuration) {
            stopRecording()
        }
    }

    override fun onRecordingStopped() {
        //no-OP
    }

    override fun onRecordingStarted() {
        //no-OP
    }

    /**
     * Only SecurityException and IllegalArgumentException are logged and shown as ShowLoadFailed;
     * any other exception is rethrown inside the coroutine. Nothing is deleted while
     * cameraController is null.
     */
    private fun deleteVideo(videoUri: Uri) {
        viewModelScope.launch {
            try  {
                cameraController?.deleteRecordedVideo(videoUri)
            } catch (ex: Exception) {
                when (ex) {
                    is SecurityException,
                    is IllegalArgumentException -> {
                        Logger2.e(ex)
                        _effectFlow.emit(Effect.ShowLoadFailed)
                    }

                    else -> throw ex
                }
            }
        }
    }

    /**
     * Leaves uiState unchanged; the move to Idle happens when the controller reports back through
     * onVideoSaved or onVideoError.
     */
    fun stopRecordingForDelete() {
        deleteOnFinish = true
        cameraController?.stopVideoCapture()
    }

    /**
     * Only a VideoPlaying state carries a URI to delete, so from any other state this just resets
     * to Idle.
     */
    fun discardPlayingVideo() {
        val uri = when(val state = _uiState.value) {
            is UiState.VideoPlaying -> state.videoUri
            else -> null
        }
        uri?.let {
            deleteVideo(it)
        }
        _uiState.value = UiState.Idle
    }

    fun initCameraController(context: Context) {
        viewModelScope.launch {
            val controller = createCameraController(context, ioDispatcher)
            controller.setListener(this@CameraRecorderViewModel)
            cameraController = controller
            // The copy reads the current value inside the coroutine, so a permission status set
            // earlier is kept rather than overwritten.
            _cameraState.value = _cameraState.value.copy(
                cameraInitialized = true,
                hasUsableCamera = controller.hasCamera(),
                canSwitchCamera = controller.hasDualCamera()
            )
        }
    }

    fun loadLatestGalleryVideoUri() {
        viewModelScope.launch {
            val uri = videoRepository.getLatestVideoUri(
                TimeDurations.minRecordingDuration
            )
            // Only a non-null result replaces the stored URI, so an empty lookup keeps the
            // previously loaded one.
            uri?.let {
                _videoUriState.value = it
            }
        }
    }

    fun clearUiState() {
        _uiState.value = UiState.Idle
    }

    fun selectObdeNex(obdeNex: ObdeNexToolBarItem?) {
        _obdeNexState.value = obdeNex
    }

    fun startRecording() {
        // Recording(false) marks active capture. stopRecording later switches to Recording(true)
        // while the video saves, until a callback replaces the state.
        _uiState.value = UiState.Recording(false)
        cameraController?.startVideoCapture()
    }

    fun stopRecording() {
        _uiState.value = UiState.Recording(true)
        cameraController?.stopVideoCapture()
    }

    fun updateCameraPermissionStatus(permissionStatus: PermissionStatus) {
        viewModelScope.launch {
            _cameraState.value = _cameraState.value.copy(
                cameraPermissionStatus = permissionStatus
            )

            // Any status other than GRANTED unbinds the camera, so REQUESTING does too, not only
            // DENIED.
            if (permissionStatus != PermissionStatus.GRANTED) {
                cameraController?.unbindCameraUseCases()
            }
        }
    }
}
