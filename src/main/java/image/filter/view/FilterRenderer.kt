/*
 * Draws one uploaded bitmap texture through a chain of GPU filters on a GL texture view. Callers
 * on other threads never touch GL directly: they enqueue runnables into pendingActions, and
 * onDrawFrame drains them on the GL thread before drawing. textureId holds the uploaded texture,
 * or -1 when there is none, and a frame with -1 only clears the surface. onSurfaceCreated seeds an
 * empty pipeline with a pass-through filter, and blending is on only while more than one filter is
 * in the pipeline.
 */
package image.filter.view

import android.graphics.Bitmap
import android.opengl.GLES20
import filterutil.TextureManager
import glview.GLTextureView
import gpu.GpuFilter
import gpu.OverlayRenderer
import gpu.PassThroughFilter
import java.util.LinkedList
import java.util.Queue
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Renderer for applying filters to an image.
 *
 * @param shouldFlipTextureCoordinates passed to the pass-through filter that is added
 * when the surface is created.
 *
 */
class FilterRenderer(
    private val shouldFlipTextureCoordinates: Boolean = true
) : GLTextureView.Renderer {

    companion object {
        const val MAX_FILTERS = 8
    }

    /**
     * Guarded by its own monitor because the producers and the GL-thread consumer run on different
     * threads.
     */
    private val pendingActions: Queue<Runnable> = LinkedList()
    private val filterPipeline = OverlayRenderer()
    private var textureId = -1

    /**
     * Mirrors whether GL_BLEND is currently enabled, so glEnable and glDisable are issued only
     * when the state changes.
     */
    private var blendEnabled = false

    private fun queueOnGlThread(action: Runnable) {
        synchronized(pendingActions) {
            pendingActions.add(action)
        }
    }

    fun addFilter(filter: GpuFilter) {
        queueOnGlThread { filterPipeline.addFilter(filter) }
    }

    /**
     * Runs on the caller's thread rather than through the queue, and resets textureId to -1 after
     * deleting the texture.
     */
    fun release() {
        filterPipeline.clear()
        if (textureId != -1) {
            TextureManager.deleteTexture(textureId)
            textureId = -1
        }
    }

    fun clearFilters() {
        queueOnGlThread { filterPipeline.release() }
    }

    fun removeFilter(filter: GpuFilter) {
        queueOnGlThread { filterPipeline.removeFilter(filter) }
    }

    /**
     * A null bitmap still deletes any old texture and leaves textureId at -1, so later frames draw
     * nothing.
     */
    fun setBitmap(bitmap: Bitmap?) {
        queueOnGlThread {
            if (textureId != -1) {
                TextureManager.deleteTexture(textureId)
            }
            textureId = -1
            bitmap ?: return@queueOnGlThread

            // Make sure we are drawing directly on the default framebuffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            textureId = TextureManager.uploadBitmap(bitmap, textureId)
        }
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // Actions run in the order they were queued, all inside the lock, so a filter added and
        // then removed before the next frame is never drawn.
        synchronized(pendingActions) {
            while (!pendingActions.isEmpty()) {
                pendingActions.poll()?.run()
            }
        }
        if (textureId == -1) {
            return
        }

        // Example: the pass-through filter plus one added filter gives a count of 2, so blending
        // turns on with source alpha over one-minus-source-alpha.
        val shouldBlend = filterPipeline.filterCount() > 1
        if (shouldBlend) {
            if (!blendEnabled) {
                GLES20.glEnable(GLES20.GL_BLEND)
                GLES20.glBlendFunc(
                    GLES20.GL_SRC_ALPHA,
                    GLES20.GL_ONE_MINUS_SRC_ALPHA
                )
                blendEnabled = true
            }
        } else {
            if (blendEnabled) {
                GLES20.glDisable(GLES20.GL_BLEND)
                blendEnabled = false
            }
        }
        filterPipeline.draw(textureId)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        filterPipeline.setSize(width, height)
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)

        TextureManager.setTextureParameters(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_LINEAR,
            GLES20.GL_LINEAR
        )
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        // The check keeps a recreated surface from stacking a second pass-through filter.
        if (filterPipeline.isEmpty()) {
            filterPipeline.addFilter(PassThroughFilter(shouldFlipTextureCoordinates))
        }
    }
}
