// A stand-in for CameraX's preview view (androidx.camera:camera-view, not served; the camera is a device),
// written from app/camera and CameraRecorderActivity: once laid out it gives its view port, and it shows a
// plain colour for the lens bound to it (dark grey for the back camera, blue grey for the front one).
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.Rational
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.ViewPort

class PreviewView(context: Context) : FrameLayout(context) {
    init {
        setBackgroundColor(Color.BLACK)
    }

    /** Null until the view has a size. */
    val viewPort: ViewPort?
        get() = if (width > 0 && height > 0) ViewPort(Rational(width, height), display?.rotation ?: 0) else null

    val surfaceProvider = Preview.SurfaceProvider { lensFacing ->
        post {
            setBackgroundColor(
                when (lensFacing) {
                    null -> Color.BLACK
                    CameraSelector.LENS_FACING_FRONT -> Color.rgb(70, 80, 100)
                    else -> Color.DKGRAY
                }
            )
        }
    }
}
