/*
 * Manages an offscreen GL render target. setFrameSize creates the framebuffer, its depth
 * renderbuffer and its colour texture, replacing any earlier ones. bind sends drawing into the
 * framebuffer, and getTextureId exposes the colour texture so it can be sampled afterwards.
 * release frees all three objects. setFrameSize must precede bind. Every method issues GLES20
 * calls, so it needs a current GL context on the calling thread.
 */
package gl.framebuffer

import android.opengl.GLES20

/**
 * Owns one framebuffer with an RGBA colour texture and a 16-bit depth renderbuffer, all sized by
 * setFrameSize.
 */
class FramebufferObject {
    private var width: Int = 0
    private var height: Int = 0
    /**
     * A value of 0 means no framebuffer is allocated. bind checks this.
     */
    private var framebufferId: Int = 0
    private var renderbufferId: Int = 0
    private var textureId: Int = 0

    /**
     * Returns 0 before setFrameSize and after release.
     */
    fun getTextureId(): Int {
        return textureId
    }

    /**
     * Fails until setFrameSize has run, and again after release, because both leave framebufferId
     * at 0 otherwise.
     */
    fun bind() {
        check(framebufferId != 0) { "FramebufferObject has not been set up. Call setFrameSize() first." }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId)
    }

    /**
     * Deletes each object and resets its id to 0. GL ignores deleting the name 0, so calling this
     * before setup, or calling it twice, deletes nothing further.
     */
    fun release() {
        val textures = IntArray(1)
        textures[0] = textureId
        GLES20.glDeleteTextures(1, textures, 0)
        textureId = 0
        val renderbuffers = IntArray(1)
        renderbuffers[0] = renderbufferId
        GLES20.glDeleteRenderbuffers(1, renderbuffers, 0)
        renderbufferId = 0
        val framebuffers = IntArray(1)
        framebuffers[0] = framebufferId
        GLES20.glDeleteFramebuffers(1, framebuffers, 0)
        framebufferId = 0
    }

    fun setFrameSize(width: Int, height: Int) {
        // Records the caller's current framebuffer, renderbuffer and texture bindings so they can
        // be restored at the end. The single-slot array is reused as scratch space for every query
        // and every generated name.
        val saveResult = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, saveResult, 0)
        val lastFbo = saveResult[0]
        GLES20.glGetIntegerv(GLES20.GL_RENDERBUFFER_BINDING, saveResult, 0)
        val lastRbo = saveResult[0]
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, saveResult, 0)
        val lastTexture = saveResult[0]
        // Frees the previous objects first so that a resize does not leave the old allocations
        // behind.
        release()
        this.width = width
        this.height = height
        GLES20.glGenFramebuffers(1, saveResult, 0)
        framebufferId = saveResult[0]
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId)

        GLES20.glGenRenderbuffers(1, saveResult, 0)
        renderbufferId = saveResult[0]
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId)
        GLES20.glRenderbufferStorage(
            GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width,
            height
        )
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
            GLES20.GL_RENDERBUFFER, renderbufferId
        )
        GLES20.glGenTextures(1, saveResult, 0)
        textureId = saveResult[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        filterutil.GlUtils.setTextureParameters(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_LINEAR,
            GLES20.GL_NEAREST
        )

        // Passing null allocates RGBA storage without uploading pixels. The contents stay
        // undefined until something is rendered into them.
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, textureId, 0
        )
        // Restores the saved bindings so the method leaves the caller's GL state as it found it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, lastFbo)
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, lastRbo)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lastTexture)
    }
}
