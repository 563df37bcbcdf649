/*
 * Gathers camera, recording and toolbar state for a video picker screen into one UiState flow, and
 * sends one-off UiEffects that the UI collects from effect. Seven private state flows back
 * uiState, and the public methods and the camera controller callbacks write to them. A recording
 * moves through three stages: onStartedVideoRecording marks it started, onStoppingVideoRecording
 * switches it to saving, and onFinishedVideoRecording clears saving. initCameraController must run
 * first; until then the camera flags in uiState stay false.
 */
package com.linecorp.caldanor.model.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import camera.CameraController
import camera.CameraControllerFactory
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import video.VideoRepository

class VideoPickerViewModel(
    private val videoRepository: VideoRepository,
) : ViewModel(), CameraController.CameraControllerListener {

    private val _isCameraControllerInitialized = MutableStateFlow(false)
    private val _latestVideoThumbnail = MutableStateFlow<Bitmap?>(null)
    private val _isRecordingStarted = MutableStateFlow(false)
    private val _isSavingRecordedVideo = MutableStateFlow(false)
    private val _isObdeNexBarVisible = MutableStateFlow(false)
    private val _selectedObdeNexItem = MutableStateFlow<ObdeNexToolBarItem?>(null)
    private val _isObdeNexDownloadPanelVisible = MutableStateFlow(false)

    /**
     * Null until initCameraController assigns it; only this class can set it.
     */
    var cameraController: CameraController? = null
        private set

    /** UI에서 필요로 하는 정보들로 구성된 상태 값 */
    data class UiState(
        val isCameraControllerInitialized: Boolean = false,
        val hasUsableCamera: Boolean = true,
        val canSwitchCamera: Boolean = true,
        val latestVideoThumbnail: Bitmap? = null,
        val isRecordingStarted: Boolean = false,
        val isSavingRecordedVideo: Boolean = false,
        val isObdeNexBarVisible: Boolean = false,
        val selectedObdeNexToolBarItem: ObdeNexToolBarItem? = null,
        val isObdeNexDownloadPanelVisible: Boolean = false,
    )

    /**
     * The seven-flow combine hands over an array, so each index must match the argument order
     * above. hasUsableCamera and canSwitchCamera are read straight from the controller, not from a
     * flow, so they are refreshed only when one of the seven flows emits.
     */
    val uiState: Flow<UiState> =
        combine(
            _isCameraControllerInitialized,
            _latestVideoThumbnail,
            _isRecordingStarted,
            _isSavingRecordedVideo,
            _isObdeNexBarVisible,
            _selectedObdeNexItem,
            _isObdeNexDownloadPanelVisible
        ) { values ->
            UiState(
                isCameraControllerInitialized = values[0] as Boolean,
                hasUsableCamera = cameraController?.hasUsableCamera() ?: false,
                canSwitchCamera = cameraController?.canSwitchCamera() ?: false,
                latestVideoThumbnail = values[1] as Bitmap?,
                isRecordingStarted = values[2] as Boolean,
                isSavingRecordedVideo = values[3] as Boolean,
                isObdeNexBarVisible = values[4] as Boolean,
                selectedObdeNexToolBarItem = values[5] as ObdeNexToolBarItem?,
                isObdeNexDownloadPanelVisible = values[6] as Boolean
            )
        }

    /** 행위에 대해 UI에서 처리해야 하는 UiEffect들 */
    sealed class UiEffect {
        object StartRecording : UiEffect()
        class FinishedRecording(val videoUri: Uri?, val obdeNexId: Long?) : UiEffect()
        class SelectedVideo(val videoUri: Uri, val obdeNexId: Long?) : UiEffect()
    }

    /**
     * Has no replay, so an effect emitted while nothing is collecting is lost.
     */
    private val _uiEffect = MutableSharedFlow<UiEffect>()
    val effect = _uiEffect.asSharedFlow()

    /**
     * Lets the non-suspending controller callbacks and UI calls emit an effect by launching the
     * suspending emit in viewModelScope.
     */
    private fun emitUiEffect(effect: UiEffect) {
        viewModelScope.launch { _uiEffect.emit(effect) }
    }

    fun dismissObdeNexDownloadPanel() {
        _isObdeNexDownloadPanelVisible.value = false
    }

    fun initCameraController(context: Context) {
        viewModelScope.launch {
            // The controller is assigned before the flag flips, so the uiState emission caused by
            // the flag already sees a non-null controller.
            cameraController = CameraControllerFactory.create(context, this@VideoPickerViewModel)
            _isCameraControllerInitialized.value = true
        }
    }

    fun loadLatestVideoThumbnail() {
        viewModelScope.launch {
            // A null thumbnail leaves the previous value in place.
            videoRepository.getLatestThumbnail()?.let {
                _latestVideoThumbnail.value = it
            }
        }
    }

    override fun onFinishedVideoRecording(uri: Uri?) {
        // Tags the result with the selected toolbar item's id, or null if no item is selected.
        emitUiEffect(UiEffect.FinishedRecording(uri, _selectedObdeNexItem.value?.obdeNexId))
        _isSavingRecordedVideo.value = false
    }

    fun onSelectedVideo(videoUri: Uri) {
        emitUiEffect(UiEffect.SelectedVideo(videoUri, _selectedObdeNexItem.value?.obdeNexId))
    }

    override fun onStartedVideoRecording() {
        _isRecordingStarted.value = true
        emitUiEffect(UiEffect.StartRecording)
    }

    /**
     * Saving stays true until onFinishedVideoRecording clears it.
     */
    override fun onStoppingVideoRecording() {
        _isRecordingStarted.value = false
        _isSavingRecordedVideo.value = true
    }

    fun showObdeNexDownloadPanel() {
        _isObdeNexDownloadPanelVisible.value = true
    }

    fun toggleObdeNexBar() {
        _isObdeNexBarVisible.value = !_isObdeNexBarVisible.value
    }

    fun updateSelectedObdeNexItem(obdeNexToolBarItem: ObdeNexToolBarItem) {
        _selectedObdeNexItem.value = obdeNexToolBarItem
    }
}
