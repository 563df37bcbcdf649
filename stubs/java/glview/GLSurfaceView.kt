// A stand-in for the GLSurfaceView of the app's OpenGL video library (not in the tree, not a
// served package), written from its callers (nortarex/GpuPlayerView, GpuPlayerRenderer). It keeps
// its renderer and settings; there is no EGL display on this machine, so it never starts a GL
// thread and the view shows nothing.
package glview

import android.content.Context
import android.util.AttributeSet
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

open class GLSurfaceView(context: Context, attrs: AttributeSet? = null) : GLSurfaceViewBase(context, attrs) {

    interface Renderer {
        fun onSurfaceCreated(gl: GL10?, config: EGLConfig?)
        fun onSurfaceChanged(gl: GL10?, width: Int, height: Int)
        fun onDrawFrame(gl: GL10?)
    }

    private var glRenderer: Renderer? = null
    private var contextFactory: GLTextureView.ContextFactory? = null
    private var renderMode = 1

    /** Renders requested since the last frame; a GL thread would draw one frame for them. */
    var pendingRenders = 0
        private set

    fun setEGLContextFactory(factory: GLTextureView.ContextFactory) {
        contextFactory = factory
    }

    @Suppress("UNUSED_PARAMETER")
    fun setEGLConfigChooser(r: Int, g: Int, b: Int, a: Int, depth: Int, stencil: Int) {}

    fun setRenderer(renderer: Renderer) {
        check(glRenderer == null) { "setRenderer has already been called for this instance." }
        glRenderer = renderer
    }

    fun setRenderMode(mode: Int) {
        renderMode = mode
    }

    fun requestRender() {
        pendingRenders++
    }

    /** Queues [r] for the GL thread; there is none here, so it never runs. */
    @Suppress("UNUSED_PARAMETER")
    fun queueEvent(r: Runnable) {}
}
