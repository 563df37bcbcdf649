// A stand-in for GLTextureView, the TextureView with its own GL thread that the app's image views
// draw on (not in the tree, not a served package), written from its callers (GpuImageView,
// FilterRenderer, app/egl/EglContextFactory). It keeps its renderer and settings; there is no EGL
// display on this machine, so it never starts a GL thread and the view shows nothing.
package glview

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.opengles.GL10

open class GLTextureView(context: Context, attrs: AttributeSet? = null) : TextureView(context, attrs) {

    interface Renderer {
        fun onSurfaceCreated(gl: GL10?, config: EGLConfig?)
        fun onSurfaceChanged(gl: GL10?, width: Int, height: Int)
        fun onDrawFrame(gl: GL10?)
    }

    interface ContextFactory {
        fun createContext(egl: EGL10, display: EGLDisplay?, config: EGLConfig?): EGLContext
        fun destroyContext(egl: EGL10, display: EGLDisplay, context: EGLContext)
    }

    private var glRenderer: Renderer? = null
    private var contextFactory: ContextFactory? = null
    private var renderMode = RENDERMODE_CONTINUOUSLY

    /** Renders requested since the last frame; a GL thread would draw one frame for them. */
    var pendingRenders = 0
        private set

    fun setEGLContextFactory(factory: ContextFactory) {
        contextFactory = factory
    }

    @Suppress("UNUSED_PARAMETER")
    fun setEGLConfigChooser(red: Int, green: Int, blue: Int, alpha: Int, depth: Int, stencil: Int) {}

    fun setRenderer(renderer: Renderer) {
        check(glRenderer == null) { "setRenderer has already been called for this instance." }
        glRenderer = renderer
    }

    fun setRenderMode(mode: Int) {
        renderMode = mode
    }

    /** Asks for a frame to be drawn. */
    fun refresh() {
        pendingRenders++
    }

    companion object {
        const val RENDERMODE_WHEN_DIRTY = 0
        const val RENDERMODE_CONTINUOUSLY = 1
    }
}
