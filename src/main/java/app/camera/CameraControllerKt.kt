/*
 * Builds a ready controller: it suspends until the process camera provider is available, then runs
 * initCameraAvailability so the lens flags and default selector are set before the caller binds.
 */
package app.camera

import android.content.Context
import androidx.concurrent.futures.await
import androidx.camera.lifecycle.ProcessCameraProvider
import kotlinx.coroutines.CoroutineDispatcher

suspend fun createCameraController(
    context: Context,
    ioDispatcher: CoroutineDispatcher
): CameraController {
    val cameraProvider = ProcessCameraProvider.getInstance(context).await()

    val cameraController = CameraControllerImpl(context, cameraProvider, ioDispatcher)
        .apply {
            initCameraAvailability()
        }

    return cameraController
}
