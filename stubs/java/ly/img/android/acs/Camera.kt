// Stand-in for the photo-editor SDK's camera (not served; a device is not rebuilt): the camera view, its preview
// and session. It takes a plain picture of the preview's colour; only the members the tree calls.
package ly.img.android.acs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import camera.CameraFacing
import camera.FlashMode
import camera.SceneMode

/** The camera's picture on the screen: the back camera shows grey, the front camera blue. */
class i_2(context: Context) : android.view.View(context) {
    var facing = CameraFacing.BACK
        set(value) { field = value; setBackgroundColor(color) }
    val color get() = if (facing == CameraFacing.FRONT) Color.rgb(40, 80, 160) else Color.GRAY
}

/** An open camera; the preview shows only while it is open. */
class e_2 {
    var isOpen = false
        private set
    fun a() { isOpen = true }
    fun b() { isOpen = false }
}

/** The camera in use, and what it tells the screen. */
class d_2 private constructor() {
    /** The camera's scene mode as it was applied. */
    class d_3(private val sceneMode: SceneMode) { fun v() = sceneMode }
    interface e_2 { fun g(state: d_3) }

    var session: ly.img.android.acs.e_2? = null
        private set
    fun O(session: ly.img.android.acs.e_2?) { this.session = session }

    companion object {
        private val instance = d_2()
        @JvmStatic fun x() = instance
    }
}

/** The camera view: its preview, facing, flash and scene mode, and taking a picture. */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /** Where a picture goes ([a], may block), and what became of it. */
    interface c_2 {
        fun a(): Uri
        fun e(outputUri: Uri)
        fun p(exception: Exception)
    }

    private var preview: i_2? = null
    private var facing = CameraFacing.BACK
    private var flashMode = FlashMode.OFF
    private var listener: d_2.e_2? = null
    private val main = Handler(Looper.getMainLooper())

    fun setPreview(preview: i_2) {
        removeAllViews()
        this.preview = preview.also { it.facing = facing; addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    }
    fun getCameraFacing() = facing
    fun setCameraFacing(facing: CameraFacing): CameraFacing { this.facing = facing; preview?.facing = facing; return facing }
    fun getFlashMode() = flashMode
    fun p(mode: FlashMode): FlashMode { flashMode = mode; return mode }
    /** The camera has no scene modes but auto: that is what is applied. */
    fun q(mode: SceneMode): SceneMode = SceneMode.AUTO
    fun k(feature: String) = false
    fun setOnStateChangeListener(listener: d_2.e_2?) { this.listener = listener }
    /** Starts the preview and tells the listener the camera's state. */
    fun m() { listener?.g(d_2.d_3(SceneMode.AUTO)) }
    fun l() {}

    /** Takes a picture (the preview's colour, 640 x 480) on a worker thread and writes it as JPEG to the callback's uri. */
    fun j(callback: c_2) {
        val color = preview?.color ?: Color.GRAY
        Thread {
            try {
                val uri = callback.a()
                val picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                context.contentResolver.openOutputStream(uri)!!.use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                main.post { callback.e(uri) }
            } catch (e: Exception) {
                main.post { callback.p(e) }
            }
        }.start()
    }
}
