/*
 * Renders video frames from a player through optional GPU filters on a GLSurfaceView thread.
 * onSurfaceCreated creates the external texture and its CameraTextureSource, then posts to the
 * main thread a step that wraps it in a Surface and hands that to the player. Each new frame sets
 * frameAvailable and asks the view to render; onDrawFrame then runs queued filter tasks, latches
 * the frame, builds the MVP matrix and draws with filterRenderer, either straight to the screen or
 * into offscreenBuffer, which filterChain then draws from. Filter changes arrive from other
 * threads only as Runnables in pendingTasks, guarded by that queue's own lock, so filterChain is
 * touched only on the GL thread.
 */
package nortarex

import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.view.Surface
import camera.texture.CameraTextureSource
import gl.framebuffer.FramebufferObject
import filterutil.GlUtils
import glfilter.FilterChain
import gpu.GpuFilter
import gpu.OverlayRenderer
import glview.GLSurfaceView
import androidx.media3.common.Player
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GpuPlayerRenderer(private val gpuPlayerView: GpuPlayerView) : GLSurfaceView.Renderer,
    SurfaceTexture.OnFrameAvailableListener {

    /**
     * Null until onSurfaceCreated; while null, onDrawFrame clears the screen but draws no video.
     */
    private var filterRenderer: FilterChain? = null
    /**
     * When this holds any filters, the video pass goes into offscreenBuffer and this object draws
     * that buffer's texture.
     */
    private val filterChain = OverlayRenderer()
    /**
     * Zero until onSurfaceCreated generates the texture that receives the player's frames.
     */
    private var textureId = 0
    private var previewTexture: CameraTextureSource? = null
    /**
     * Set by onFrameAvailable and cleared by compareAndSet in onDrawFrame, so several frame
     * callbacks between two draws cause a single updateTexImage.
     */
    private val frameAvailable = AtomicBoolean()
    private val offscreenBuffer = FramebufferObject()
    private val mvpMatrix = FloatArray(16)
    private val projectionMatrix = FloatArray(16)
    private val modelMatrix = FloatArray(16)
    private val viewMatrix = FloatArray(16)
    private val textureMatrix = FloatArray(16)
    private val viewModelMatrix = FloatArray(16)
    /**
     * Width divided by height of the surface; 1f until the first non-zero onSurfaceChanged.
     */
    private var aspectRatio = 1f
    /**
     * LinkedList is not thread-safe, so every add and poll happens inside
     * synchronized(pendingTasks).
     */
    private val pendingTasks: Queue<Runnable> = LinkedList()
    private var player: Player? = null
    /**
     * Kept so a later setPlayer can attach the surface at once, and so a rebind can release the
     * previous one.
     */
    private var videoSurface: Surface? = null

    init {
        // Identity until the first frame is latched and its transform is copied in.
        Matrix.setIdentityM(textureMatrix, 0)
    }

    /**
     * Returns the result of add, which for a LinkedList is always true; the task runs at the start
     * of the next onDrawFrame, and this method does not request a render itself.
     */
    private fun queueOnGlThread(task: Runnable): Boolean {
        return synchronized(pendingTasks) { pendingTasks.add(task) }
    }

    fun addFilter(filter: GpuFilter): Boolean {
        return queueOnGlThread {
            addFilterOnGlThread(filter)
        }
    }

    private fun addFilterOnGlThread(filter: GpuFilter) {
        filterChain.addFilter(filter)
    }

    private fun bindSurface(
        source: CameraTextureSource,
        renderer: GpuPlayerRenderer
    ) {
        // Runs on the main thread; if no player is set yet, the surface is only stored and
        // setPlayer attaches it later.
        val surface = Surface(source.getSurfaceTexture())
        // The player is switched to the new surface before the old surface is released.
        renderer.player?.setVideoSurface(surface)
        renderer.videoSurface?.release()
        renderer.videoSurface = surface
    }

    /**
     * Issues GL calls directly, so it must run on the GL thread; GpuPlayerView.release queues it
     * there with queueEvent.
     */
    fun release() {
        offscreenBuffer.release()
        filterRenderer?.release()
        filterChain.releaseFilters()
        previewTexture?.release()
        GlUtils.deleteTexture(textureId)
    }

    fun releaseFilters(): Boolean {
        return queueOnGlThread { releaseFiltersOnGlThread() }
    }

    private fun releaseFiltersOnGlThread() {
        filterChain.releaseFilters()
    }

    /**
     * Despite its name, this queues removal of the given filter from filterChain.
     */
    fun updateFilter(filter: GpuFilter): Unit {
        queueOnGlThread { updateFilterOnGlThread(filter) }
    }

    private fun updateFilterOnGlThread(nortaRex: GpuFilter) {
        filterChain.removeFilter(nortaRex)
    }

    fun setPlayer(mediaPlayer: Player) {
        player = mediaPlayer
        videoSurface?.let { mediaPlayer.setVideoSurface(it) }
    }

    override fun onDrawFrame(gl: GL10?) {
        // The lock is held while tasks run, so callers of queueOnGlThread block until the whole
        // queue is drained.
        synchronized(this.pendingTasks) {
            while (!this.pendingTasks.isEmpty()) {
                this.pendingTasks.poll()?.run()
            }
        }

        if (this.frameAvailable.compareAndSet(true, false)) {
            previewTexture?.updateTexImage()
            previewTexture?.getTransformMatrix(textureMatrix)
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // Model is identity and the eye sits at z = 5 looking at the origin, so the z = 0 plane
        // lies exactly on the near plane of the frustum and fills the viewport.
        Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0)

        // With no filters the video goes to the default framebuffer; otherwise it is drawn into
        // offscreenBuffer for filterChain to use.
        if (!filterChain.hasFilters()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        } else {
            offscreenBuffer.bind()
        }

        filterRenderer?.draw(
            textureId = textureId,
            mvpMatrix = mvpMatrix,
            texMatrix = textureMatrix,
            aspectRatio = aspectRatio
        )

        if (filterChain.hasFilters()) {
            filterChain.draw(offscreenBuffer.getTextureId())
        }
    }

    /**
     * Called whenever the SurfaceTexture has a new frame; only the flag is set here, and
     * updateTexImage waits for the GL thread in onDrawFrame.
     */
    @Synchronized
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        this.frameAvailable.set(true)
        gpuPlayerView.requestRender()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        // The zero check keeps the division below from producing an infinite or NaN aspectRatio.
        if (width != 0 && height != 0) {
            GLES20.glViewport(0, 0, width, height)
            offscreenBuffer.setFrameSize(width, height)
            filterRenderer?.setFrameSize(width, height)
            aspectRatio = width.toFloat() / height.toFloat()
            // For a 1080 × 1920 surface aspectRatio is 0.5625, so the frustum spans x from -0.5625
            // to 0.5625 and y from -1 to 1 at depth 5.
            Matrix.frustumM(
                /* m = */ projectionMatrix,
                /* offset = */ 0,
                /* left = */ -aspectRatio,
                /* right = */ aspectRatio,
                /* bottom = */ -1.0f,
                /* top = */ 1.0f,
                /* near = */ 5.0f,
                /* far = */ 7.0f
            )
            Matrix.setIdentityM(modelMatrix, 0)
            filterChain.setFrameSize(width, height)
        }
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        this.filterRenderer = FilterChain().apply { setup() }
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]

        val texture = CameraTextureSource(textureId)
        texture.setFrameListener(this)
        val textureTarget = texture.getTextureTarget()
        // Minification is linear and magnification nearest on the texture's own target; the unbind
        // afterwards targets GL_TEXTURE_2D.
        GLES20.glBindTexture(textureTarget, textureId)
        GlUtils.setTextureParameters(
            target = textureTarget,
            minFilter = GLES20.GL_LINEAR,
            magFilter = GLES20.GL_NEAREST
        )
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        // Surface creation and the player call are moved to the main thread instead of running on
        // the GL thread.
        val uiHandler = Handler(Looper.getMainLooper())
        uiHandler.post { bindSurface(texture, renderer = this@GpuPlayerRenderer) }

        // bindSurface captures the local texture, so it does not depend on this field being set
        // first.
        this.previewTexture = texture
        Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f)
    }

    companion object
}
