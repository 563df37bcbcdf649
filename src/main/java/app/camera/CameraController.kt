/*
 * Declares a camera contract for binding preview and video capture to a lifecycle, switching
 * lenses, recording and deleting videos, with events sent to one callback.
 */
package app.camera

import android.net.Uri
import androidx.camera.core.CameraSelector
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import kotlin.time.Duration

interface CameraController {

    fun hasCamera(): Boolean
    fun hasDualCamera(): Boolean
    fun isBound(): Boolean

    fun setListener(listener: RecordingCallback)

    fun startVideoCapture()
    fun stopVideoCapture()

    suspend fun bindCameraUseCases(
        lifecycleOwner: LifecycleOwner,
        previewView: PreviewView,
        cameraSelector: CameraSelector? = null
    )

    suspend fun unbindCameraUseCases()
    suspend fun switchCamera(lifecycleOwner: LifecycleOwner, previewView: PreviewView)

    suspend fun deleteRecordedVideo(videoUri: Uri)

    /**
     * Recording events: start and stop, elapsed time while recording, and the outcome as either a
     * saved video with its duration or an integer error code.
     */
    interface RecordingCallback {
        fun onVideoError(error: Int)
        fun onVideoSaved(videoUri: Uri, recordedDuration: Duration)

        fun onRecordingStarted()
        fun onRecordingStopped()
        fun onRecordingProgress(recordedDuration: Duration)
    }
}
