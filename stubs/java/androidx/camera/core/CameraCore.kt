// A stand-in for CameraX's core classes (androidx.camera:camera-core, not served; the camera is a device),
// written from the calls in app/camera: the lens a camera selector asks for, and the use cases a camera
// provider binds together (a preview and a video capture, cropped to one view port).
package androidx.camera.core

import android.util.Rational
import androidx.camera.core.resolutionselector.ResolutionSelector

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
    }
}

/** What a camera feeds; [camera] is the lens it is bound to, null while unbound. */
abstract class UseCase {
    var camera: CameraSelector? = null
        internal set
}

/** The part of the picture that all use cases of a group keep. */
class ViewPort(val aspectRatio: Rational, val rotation: Int)

class UseCaseGroup private constructor(val useCases: List<UseCase>, val viewPort: ViewPort?) {
    class Builder {
        private val useCases = mutableListOf<UseCase>()
        private var viewPort: ViewPort? = null
        fun addUseCase(useCase: UseCase) = apply { useCases += useCase }
        fun setViewPort(viewPort: ViewPort) = apply { this.viewPort = viewPort }
        fun build() = UseCaseGroup(useCases.toList(), viewPort)
    }
}

class Preview private constructor(val resolutionSelector: ResolutionSelector?) : UseCase() {
    /** Where the preview shows the camera's picture. */
    fun interface SurfaceProvider {
        fun onSurfaceRequested(lensFacing: Int?)
    }

    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
        provider?.onSurfaceRequested(camera?.lensFacing)
    }

    internal fun onBound() = surfaceProvider?.onSurfaceRequested(camera?.lensFacing)

    class Builder {
        private var resolutionSelector: ResolutionSelector? = null
        fun setResolutionSelector(selector: ResolutionSelector) = apply { resolutionSelector = selector }
        fun build() = Preview(resolutionSelector)
    }
}
