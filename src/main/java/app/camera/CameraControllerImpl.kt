/*
 * Implements the camera contract on CameraX: it checks which lenses exist, binds a preview and a
 * video recorder to a lifecycle, and records MP4 files into the shared video collection.
 * initCameraAvailability must run first, since it picks the default selector that
 * bindCameraUseCases falls back to. A successful bind must come before startVideoCapture, which
 * needs the VideoCapture that binding creates. Recorder events arrive on the main thread and are
 * passed to the listener, and the Finalize event clears the active recording so a new one can
 * start.
 */
package app.camera

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import logging.Logger2 as Logger

internal class CameraControllerImpl(
    private val context: Context,
    private val cameraProvider: ProcessCameraProvider,
    private val ioDispatcher: CoroutineDispatcher,
) : CameraController {

    /**
     * Lens currently in use. initCameraAvailability sets it, and only a successful switchCamera
     * replaces it; a bind with an explicit selector never changes it.
     */
    private var cameraSelector: CameraSelector? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Non-null from startVideoCapture until the recorder's Finalize event, and while it is set any
     * new start is refused.
     */
    private var recording: Recording? = null

    /**
     * Both availability flags stay false until initCameraAvailability runs.
     */
    private var anyCameraAvailable = false
    private var dualCameraAvailable = false

    private var listener: CameraController.RecordingCallback? = null

    private var bound: Boolean = false
        private set

    override suspend fun bindCameraUseCases(
        lifecycleOwner: LifecycleOwner,
        previewView: PreviewView,
        cameraSelector: CameraSelector?
    ) {
        Logger.d("Binding camera use cases.")
        // An explicit selector is used for this bind only. Returns without binding, and without
        // changing the bound flag, when no selector is known or the view has no viewport yet.
        val selector = cameraSelector ?: this.cameraSelector ?: return
        val viewPort = previewView.viewPort ?: return

        // A new VideoCapture is made on each bind and stored before binding, so it replaces the
        // previous one even if binding then fails.
        val videoCapture = createVideoCapture().also { this.videoCapture = it }
        val preview = buildPreview(previewView)

        val useCaseGroup = UseCaseGroup.Builder()
            .addUseCase(videoCapture)
            .addUseCase(preview)
            .setViewPort(viewPort)
            .build()

        // unbindAll first detaches earlier use cases so only this group stays bound. On failure
        // the error is rethrown and the bound flag keeps its previous value.
        try {
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(
                lifecycleOwner,
                selector,
                useCaseGroup
            )
            setBound(true)
        } catch (e: Exception) {
            Logger.e(e, "Use case binding failed")
            throw e
        }
    }

    override suspend fun unbindCameraUseCases() {
        Logger.d("Unbind camera use cases.")
        cameraProvider.unbindAll()
        setBound(false)
    }

    override fun setListener(listener: CameraController.RecordingCallback) {
        this.listener = listener
    }

    fun getListener(): CameraController.RecordingCallback? {
        return listener
    }

    /**
     * onRecordingStopped is sent at once, even with no active recording. The recording field is
     * cleared only later by the Finalize event, so startVideoCapture stays blocked until that
     * event arrives.
     */
    override fun stopVideoCapture() {
        Logger.d("Stopping video capture.")
        recording?.stop()
        listener?.onRecordingStopped()
    }

    override fun startVideoCapture() {
        Logger.d("Starting video capture")

        if (recording != null) {
            Logger.i("There is another recording is in progress. Stop it first")
            return
        }

        // Throws IllegalArgumentException if no bind has run yet. The recorder's events are
        // delivered on the main thread to onVideoRecordEvent.
        recording = requireNotNull(videoCapture).output
            .prepareRecording(
                context,
                createMediaStoreOptions(context.contentResolver)
            )
            .start(ContextCompat.getMainExecutor(context)) { onVideoRecordEvent(it) }
    }

    override suspend fun switchCamera(
        lifecycleOwner: LifecycleOwner,
        previewView: PreviewView
    ) {
        if (!dualCameraAvailable) {
            return
        }

        // Any stored selector other than the default back one, including null, leads to the back
        // camera.
        val selector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }

        // The stored selector changes only if the bind succeeds. A failure other than cancellation
        // is swallowed here, the previous selector is kept, and the camera is marked unbound.
        runCatching {
            bindCameraUseCases(
                cameraSelector = selector,
                previewView = previewView,
                lifecycleOwner = lifecycleOwner
            )
        }.onSuccess {
            cameraSelector = selector
        }.onFailure {
            setBound(false)
            // runCatching also catches cancellation, so it is rethrown here to keep the coroutine
            // cancelled, and the flag is cleared first either way.
            if (it is CancellationException) throw it
        }
    }

    override suspend fun deleteRecordedVideo(videoUri: Uri) {
        // ContentResolver.delete blocks on storage, so it runs on the IO dispatcher, and the count
        // of deleted rows is ignored.
        withContext(ioDispatcher) {
            context.contentResolver.delete(videoUri, null, null)
        }
    }

    override fun hasCamera(): Boolean {
        return anyCameraAvailable
    }

    override fun hasDualCamera(): Boolean {
        return dualCameraAvailable
    }

    override fun isBound(): Boolean {
        return bound
    }

    /**
     * switchCamera also calls this to mark the camera unbound after a failed switch.
     */
    fun setBound(bound: Boolean) {
        this.bound = bound
    }

    /**
     * Prefers the back lens. Example: a device with only a front lens gets anyCameraAvailable
     * true, dualCameraAvailable false and the front selector. With no lens the selector stays
     * null, and a later bind without a selector returns early.
     */
    fun initCameraAvailability() {
        val hasBackCamera = cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)
        val hasFrontCamera = cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)

        dualCameraAvailable = hasFrontCamera && hasBackCamera

        anyCameraAvailable = hasFrontCamera || hasBackCamera
        cameraSelector = when {
            hasBackCamera -> CameraSelector.DEFAULT_BACK_CAMERA
            hasFrontCamera -> CameraSelector.DEFAULT_FRONT_CAMERA
            else -> null
        }
    }

    private fun createVideoCapture(): VideoCapture<Recorder> {
        // HD is requested. If the device lacks it, the fallback takes a higher quality, or else a
        // lower one.
        val quality = Quality.HD
        return VideoCapture.Builder(
            Recorder.Builder()
                .setQualitySelector(
                    QualitySelector.from(
                        quality,
                        FallbackStrategy.higherQualityOrLowerThan(quality),
                    )
                )
                .build()
        )
            .setMirrorMode(2)
            .build()
    }

    private fun buildPreview(previewView: PreviewView): Preview {
        // Width and height are swapped, so a 1080x2400 view gives a 2400x1080 target. The closest
        // size at or above it is chosen, or else the closest one below.
        val targetSize = Size(previewView.height, previewView.width)
        val resolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
            .setResolutionStrategy(
                ResolutionStrategy(targetSize, ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)
            )
            .build()
        return Preview
            .Builder()
            .setResolutionSelector(resolutionSelector)
            .build().apply {
                // Attaching the view's surface provider makes frames from this Preview draw into
                // previewView.
                setSurfaceProvider(previewView.surfaceProvider)
            }
    }

    private fun onVideoRecordEvent(event: VideoRecordEvent) {
        // Start and Status are handled here. Finalize is checked separately below, and other event
        // types are ignored.
        when (event) {
            is VideoRecordEvent.Start -> {
                listener?.onRecordingStarted()
            }

            is VideoRecordEvent.Status -> {
                // Recorded time arrives in nanoseconds, so 1_500_000_000 becomes a Duration of 1.5
                // seconds.
                listener?.onRecordingProgress(
                    event.recordingStats.recordedDurationNanos.toDuration(DurationUnit.NANOSECONDS)
                )
            }
        }

        if (event is VideoRecordEvent.Finalize) {
            val uri = event.outputResults.outputUri
            val recordedDuration =
                event.recordingStats.recordedDurationNanos.toDuration(DurationUnit.NANOSECONDS)

            // A source-inactive finish is reported as saved, just like one with no error. Any
            // other code goes to onVideoError as the raw integer.
            if (event.error == VideoRecordEvent.Finalize.ERROR_NONE ||
                event.error == VideoRecordEvent.Finalize.ERROR_SOURCE_INACTIVE
            ) {
                Logger.d("Video capture succeed. uri = $uri, recordedDuration=$recordedDuration")
                listener?.onVideoSaved(uri, recordedDuration)
            } else {
                Logger.d("Video capture is finished with error. (${event.error})")
                listener?.onVideoError(event.error)
            }

            // Cleared for every outcome so startVideoCapture accepts a new recording.
            recording = null
        }
    }

    private fun createMediaStoreOptions(contentResolver: ContentResolver): MediaStoreOutputOptions {
        // Milliseconds in the name keep two recordings started in the same second apart. Locale.US
        // keeps the digits ASCII whatever the device locale.
        val currentDate = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(
            System.currentTimeMillis()
        )

        val videoResolver = ContentValues()

        videoResolver.put(MediaStore.MediaColumns.DISPLAY_NAME, "$currentDate.mp4")
        videoResolver.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")

        // The file goes into the external video collection with the timestamp name and the
        // video/mp4 type.
        return MediaStoreOutputOptions
            .Builder(
                contentResolver,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            )
            .setContentValues(videoResolver)
            .build()
    }
}
