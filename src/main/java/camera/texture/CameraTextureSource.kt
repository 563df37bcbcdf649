/*
 * Wraps a SurfaceTexture built on a given GL texture id so camera frames can be sampled as an
 * external OES texture. At construction it registers itself as the frame listener and forwards
 * each callback to an optional listener set later; callers then latch frames with updateTexImage,
 * read the matrix, and finally release.
 */
package camera.texture

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext

internal class CameraTextureSource(textureId: Int) : SurfaceTexture.OnFrameAvailableListener {
    private val surfaceTexture: SurfaceTexture = SurfaceTexture(textureId)
    private var frameListener: SurfaceTexture.OnFrameAvailableListener? = null

    init {
        surfaceTexture.setOnFrameAvailableListener(this)
    }

    fun getTextureTarget(): Int = GLES11Ext.GL_TEXTURE_EXTERNAL_OES

    fun getTransformMatrix(mtx: FloatArray) {
        surfaceTexture.getTransformMatrix(mtx)
    }

    fun getSurfaceTexture(): SurfaceTexture = surfaceTexture

    fun setFrameListener(listener: SurfaceTexture.OnFrameAvailableListener?) {
        frameListener = listener
    }

    fun updateTexImage() {
        surfaceTexture.updateTexImage()
    }

    fun release() {
        surfaceTexture.release()
    }

    /**
     * With no listener set, the frame notification is simply dropped.
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        frameListener?.onFrameAvailable(this.surfaceTexture)
    }
}
