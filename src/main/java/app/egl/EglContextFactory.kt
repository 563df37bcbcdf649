/*
 * Supplies the GL view with OpenGL ES 2 contexts and tears them down. A failed destroy is logged
 * and then thrown as an exception carrying the EGL error code.
 */
package app.egl

import glview.GLTextureView as GlView
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import logging.Logger2

class EglContextFactory : GlView.ContextFactory {

    companion object;

    override fun createContext(egl: EGL10, display: EGLDisplay?, config: EGLConfig?): EGLContext {
        // EGL_CONTEXT_CLIENT_VERSION = 2, terminated by EGL_NONE
        val attribList = intArrayOf(12440, 2, 12344)
        // EGL_NO_CONTEXT means the new context shares no GL objects with any other context.
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribList)
    }

    override fun destroyContext(egl: EGL10, display: EGLDisplay, context: EGLContext) {
        // The error code is read straight after the failed call, while it still describes this
        // failure.
        if (!egl.eglDestroyContext(display, context)) {
            Logger2.d("display:$display context: $context")
            throw RuntimeException("Exception when destroying context ${egl.eglGetError()}")
        }
    }
}
