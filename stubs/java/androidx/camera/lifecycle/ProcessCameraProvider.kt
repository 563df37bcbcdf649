// A stand-in for CameraX's camera provider (androidx.camera:camera-lifecycle, not served; the camera is
// a device), written from app/camera: a device has the back or front camera its package manager
// declares (FEATURE_CAMERA, FEATURE_CAMERA_FRONT), and binding hands the chosen lens to the use cases.
package androidx.camera.lifecycle

import android.content.Context
import android.content.pm.PackageManager
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor(private val packageManager: PackageManager) {
    private val bound = mutableListOf<UseCaseGroup>()

    fun hasCamera(cameraSelector: CameraSelector): Boolean = packageManager.hasSystemFeature(
        if (cameraSelector.lensFacing == CameraSelector.LENS_FACING_FRONT) PackageManager.FEATURE_CAMERA_FRONT
        else PackageManager.FEATURE_CAMERA
    )

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, useCaseGroup: UseCaseGroup) {
        require(hasCamera(cameraSelector)) { "No camera for the lens ${cameraSelector.lensFacing}" }
        check(lifecycleOwner.lifecycle.currentState != androidx.lifecycle.Lifecycle.State.DESTROYED)
        useCaseGroup.useCases.forEach { it.camera = cameraSelector; (it as? Preview)?.onBound() }
        bound += useCaseGroup
    }

    /** The use cases lose their camera: a recording under way ends as its source went inactive. */
    fun unbindAll() {
        bound.flatMap { it.useCases }.forEach { it.camera = null }
        bound.clear()
    }

    companion object {
        private var instance: ProcessCameraProvider? = null

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            CallbackToFutureAdapter.getFuture { completer ->
                val provider = instance?.takeIf { it.packageManager === context.applicationContext.packageManager }
                    ?: ProcessCameraProvider(context.applicationContext.packageManager).also { instance = it }
                completer.set(provider)
            }
    }
}
