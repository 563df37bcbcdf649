/*
 * Plays an animated PNG from a Loader as a Drawable. start() posts a command that builds and
 * prepares a fresh ApngFrameDecoder, derives the loop limit and first frame from the current
 * StartRequest, and launches a render loop on the main dispatcher. The loop decodes each frame
 * into one shared bitmap, requests a redraw, and waits out the rest of the frame's duration.
 * pause, resume, restart, seek, stop and setVisible also post commands to commandQueue and cancel
 * and join the running render job before changing the state, counters and pause flag the loop
 * reads. draw paints the bitmap through a matrix that fits it, centered, into the bounds.
 */
package apng

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

import androidx.annotation.RawRes

import app.pridavia.ApngFrameExtractor
import app.pridavia.ScaleConfig

import app.imageutil.SuspendableRunnableHandler

import apng.decode.ApngFrameDecoder
import apng.decode.LoopType

import logging.CompositeLogger
import logging.LogTag

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

import androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import alsavia.BlankBitmapCreator
import alsavia.PngFormatChecker

import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.loader.Loader
import com.github.penfeizhou.animation.loader.ResourceStreamLoader

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

import logging.Logger2

open class ApngDrawable(
    private val loader: Loader,
) : Drawable(),
    Animatable {
    /**
     * isRunning treats INITIALIZING and RUNNING as running. The state returns to IDLE after a
     * failed prepare, after stop, or when start only renders one frame.
     */
    private enum class State { IDLE, INITIALIZING, RUNNING }

    /**
     * A startTime of -1 means no elapsed-time offset. start() reads the request each time it runs,
     * so a new request takes effect on the next start.
     */
    data class StartRequest(
        val loopType: LoopType,
        val startTime: Long,
        val isRenderFirstFrameOnly: Boolean,
        val renderFirstFrameWhenEnded: Boolean,
        val isAutoPlayByVisibility: Boolean,
    )

    /**
     * Notifications iterate over a toList() copy, so a callback may add or remove callbacks while
     * being notified.
     */
    private val callbacks = mutableSetOf<AnimationCallback>()
    /**
     * The render loop, redraw requests and posted commands all launch on the main dispatcher. The
     * scope is cancelled only from finalize.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val commandQueue = SuspendableRunnableHandler(scope)

    private var paint = Paint()
    private val matrix = Matrix()
    /**
     * Clears no flags and sets antialiasing and bitmap filtering on every draw, whatever flags the
     * current paint carries.
     */
    private val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private var startRequest =
        StartRequest(
            loopType = LoopType.Auto,
            startTime = -1,
            isRenderFirstFrameOnly = false,
            renderFirstFrameWhenEnded = true,
            isAutoPlayByVisibility = false,
        )

    /**
     * Volatile because isRunning may be read from any thread.
     */
    @Volatile
    private var state = State.IDLE
    /**
     * Starts true and is set to true by pause and seek. resume reads it to choose between
     * relaunching the loop on the existing decoder and a full start.
     */
    private val renderLoopPaused = AtomicBoolean(true)
    /**
     * The frame the next loop iteration decodes directly instead of advancing. Null means advance.
     * It is consumed once.
     */
    private var pendingFrameIndex: Int? = 0
    private var resetOnStop = true
    private var decoder: ApngFrameDecoder? = null
    private var bitmap: Bitmap? = null
    private var renderJob: Job? = null
    /**
     * -1 means infinite. 0 never completes, because isLoopComplete needs a positive limit. A
     * positive value ends playback after that many passes through the last frame.
     */
    private var loopLimit = 0
    private var loopCount = 0
    /**
     * When true, start() shows a single frame instead of launching the render loop.
     */
    private var ended = false
    private var autoPlayByVisibility = false
    private var seekTime: Duration? = null

    /**
     * Creates an ApngDrawable from an asset file in the assets directory.
     *
     * @param context The Android context.
     * @param assetPath The filename of the asset in the assets folder.
     */
    constructor(context: Context, assetPath: String) : this(AssetStreamLoader(context, assetPath))

    /**
     * Creates an ApngDrawable from a raw resource file.
     *
     * @param context The Android context.
     * @param resId The resource ID of the raw resource.
     */
    constructor(context: Context, @RawRes resId: Int) : this(ResourceStreamLoader(context, resId))

    /**
     * For example, with totalDurationMs 1000, Fixed(3) and 2500 ms elapsed, 2500/1000 = 2 loops
     * have passed, so loopLimit becomes 1 and playback resumes at the frame at 500 ms. With 3200
     * ms elapsed the remaining loops are 0, so ended is set.
     */
    private fun applyStartTimeOffset(request: StartRequest) {
        val apng = decoder ?: return
        // Skips when there is no start time, when the loop is infinite, or when only the first
        // frame is rendered.
        if (request.startTime == -1L || request.loopType is LoopType.Infinite || ended) return
        val elapsed = System.currentTimeMillis() - request.startTime
        // A start time in the future gives a negative elapsed value, and playback then begins from
        // frame 0.
        if (elapsed < 0) return
        val totalDurationMs = apng.totalDurationMs
        if (totalDurationMs <= 0) return
        val targetLoops =
            when (val loopType = request.loopType) {
                is LoopType.Fixed -> loopType.count
                is LoopType.Auto -> apng.loopCount
                else -> -1 // Infinite
            }

        // Auto with a decoder loop count of 0 or less leaves loopLimit and the start frame
        // untouched.
        if (targetLoops > 0) {
            val remainingLoops = targetLoops - (elapsed / totalDurationMs).toInt()
            if (remainingLoops <= 0) {
                ended = true
            } else {
                loopLimit = remainingLoops
                val offsetTimeMs = elapsed % totalDurationMs
                val startFrame = apng.getFrameIndexAt(offsetTimeMs)
                // Offset 0 leaves the pendingFrameIndex of 0 already set by start().
                if (startFrame > 0) {
                    pendingFrameIndex = startFrame
                }
            }
        }
    }

    private fun updateMatrix() {
        val bmp = bitmap ?: return
        val src = RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat())
        val dst = RectF(bounds)
        // CENTER keeps the aspect ratio and centers the frame. Before a bitmap exists this returns
        // early, and ensureBitmap calls it again once the bitmap is created.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
    }

    /**
     * The bitmap is created only while null, sized from the decoder, and reused across frames.
     * start() replaces the decoder without clearing it.
     */
    private fun ensureBitmap(apng: ApngFrameDecoder): Bitmap {
        if (bitmap == null) {
            bitmap = BlankBitmapCreator.createBlankBitmap(apng.size)
            updateMatrix()
        }
        return bitmap!!
    }

    /**
     * For example, with loopLimit 2 the check is true only once loopCount reaches 2 and the last
     * frame is on screen.
     */
    private fun isLoopComplete(): Boolean = loopLimit > 0 && loopCount >= loopLimit && isLastFrameShown()

    private fun isLastFrameShown(): Boolean =
        decoder?.let { it.currentFrameIndex >= it.frameCount - 1 }
            ?: false

    /**
     * APNGParser looks for the PNG signature and an acTL chunk, and an IOException counts as not APNG.
     */
    private fun isApngSource() =
        try {
            // A true result depends only on PngFormatChecker.isPng for the opened stream. An
            // IOException is logged and counts as false.
            val stream = loader.obtain()
            try {
                PngFormatChecker.isPng(stream!!)
            } finally {
                stream?.close()
            }
        } catch (e: IOException) {
            Logger2.error(e)
            CompositeLogger.error(
                throwable = e,
                logTag = LogTag.APNG_DECODER_ERROR,
                message = "LcsApngDrawable: Error when checking source is APNG",
            )
            false
        }

    private fun triggerRedraw() {
        // Launching on the main scope means invalidateSelf runs on the main dispatcher.
        scope.launch {
            invalidateSelf()
        }
    }

    /**
     * Shows a specific frame at the given time.
     *
     * @param timeMs The time to display the frame in milliseconds.
     */
    private suspend fun showFrame(timeMs: Long) {
        val decoder = this.decoder ?: return
        if (!decoder.isReady) return
        val totalDurationMs = decoder.totalDurationMs
        if (totalDurationMs <= 0) return

        // With totalDurationMs 1000: 1500 maps to 500, and 2000 maps to 1000 rather than 0, so an
        // exact multiple shows the end of the animation. 0 maps to 0.
        val looperTimeMs =
            if (timeMs > 0L && timeMs % totalDurationMs == 0L) {
                totalDurationMs
            } else {
                timeMs % totalDurationMs
            }
        val targetFrameIndex = decoder.getFrameIndexAt(looperTimeMs)
        // Skips decoding and redrawing when the target frame is already current.
        if (targetFrameIndex == decoder.currentFrameIndex) return
        decoder.decodeFrameAt(targetFrameIndex, ensureBitmap(decoder))
        triggerRedraw()
    }

    private suspend fun startRenderLoop() {
        // Cancelling and joining first leaves at most one loop writing into the shared bitmap.
        renderJob?.cancelAndJoin()
        renderJob =
            scope.launch {
                renderLoopPaused.set(false)
                while (isActive) {
                    val apng = this@ApngDrawable.decoder ?: break
                    val frameStartTime = System.currentTimeMillis()
                    val currentBitmap = ensureBitmap(apng)
                    pendingFrameIndex?.let {
                        apng.decodeFrameAt(it, currentBitmap)
                        pendingFrameIndex = null
                    } ?: apng.decodeNextFrameTo(currentBitmap)
                    triggerRedraw()
                    // Each pass that lands on the last frame counts as one loop.
                    if (isLastFrameShown()) {
                        loopCount++
                    }
                    val currentFrameDuration = apng.getFrameDurationMs(apng.currentFrameIndex)
                    val processingTime = System.currentTimeMillis() - frameStartTime
                    // For example, a 100 ms frame that took 30 ms to decode waits 70 ms. A frame
                    // that took 120 ms waits 0.
                    val remainingDelay = (currentFrameDuration - processingTime).coerceAtLeast(0)
                    delay(remainingDelay)
                    // The check runs after the delay, so the last frame stays visible for its full
                    // duration before stop is posted.
                    if (isLoopComplete()) {
                        stop()
                        break
                    }
                }
            }
    }

    /**
     * Creates an [ApngFrameExtractor] instance if the source is a valid APNG file, otherwise returns null.
     *
     * The returned extractor can be used to manually extract frames from the APNG animation.
     *
     * @param scaleConfig The configuration for scaling the extracted frames. Defaults to original scale.
     * @param reuseBitmap Whether to reuse the Bitmap object for frame extraction.
     * Defaults to true.
     * @return A [ApngFrameExtractor] instance for frame extraction, or null if the source is not a valid APNG file.
     */
    @Suppress("TooGenericExceptionCaught")
    fun getApngFrameExtractor(
        scaleConfig: ScaleConfig = ScaleConfig.Original,
        reuseBitmap: Boolean = true,
    ): ApngFrameExtractor? =
        if (isApngSource()) {
            // The extractor reads from the same loader independently of playback.
            ApngFrameExtractor(loader, scaleConfig, reuseBitmap)
        } else {
            null
        }

    /** Pause the APNG animation. */
    fun pause() {
        commandQueue.post {
            // Setting the flag makes a later resume relaunch the loop from the decoder's current
            // frame instead of calling start().
            renderLoopPaused.set(true)
            renderJob?.cancelAndJoin()
        }
    }

    open fun addCallback(callback: AnimationCallback) {
        callbacks.add(callback)
    }

    /**
     * Restarts the ApngDrawable.
     * If the drawable is already playing, it will be restarted.
     */
    fun restart() {
        commandQueue.post {
            // A missing or unready decoder needs a full start. Otherwise only the decoder position
            // and loopCount are reset, and loopLimit and the other request settings are kept.
            if (this@ApngDrawable.decoder.isNotInitialized()) {
                start()
            } else {
                renderJob?.cancelAndJoin()
                this@ApngDrawable.decoder?.reset()
                loopCount = 0
                startRenderLoop()
            }
        }
    }

    /** Resume the APNG animation. */
    fun resume() {
        commandQueue.post {
            if (this@ApngDrawable.decoder.isNotInitialized()) {
                start()
            } else {
                if (renderLoopPaused.get()) {
                    startRenderLoop()
                } else if (!isRunning) {
                    // Stop by stop() or complete animation.
                    start()
                }
            }
        }
    }

    /**
     * Seek to a specific frame at the given time.
     *
     * @param time The time to display the frame in milliseconds.
     */
    fun seek(time: Long) {
        // Only the latest seek time is applied when the posted command runs.
        seekTime = time.milliseconds
        commandQueue.post {
            val finalSeekTime = seekTime ?: return@post
            seekTime = null
            // Seeking pauses playback. The frame stays until resume relaunches the loop.
            renderLoopPaused.set(true)
            renderJob?.cancelAndJoin()
            showFrame(finalSeekTime.inWholeMilliseconds)
        }
    }

    /**
     * Set the [Paint] object used to draw the Drawable.
     *
     * @param paint the [Paint] to set to the Drawable
     */
    fun setPaint(paint: Paint) {
        // Alpha and color filter set earlier belong to the old paint and are not copied to the new
        // one.
        this.paint = paint
    }

    /**
     * Set the [StartRequest] object used to start the Drawable.
     */
    fun setStartRequest(
        loopType: LoopType = LoopType.Auto,
        startTime: Long = -1,
        isRenderFirstFrameOnly: Boolean = false,
        renderFirstFrameWhenEnded: Boolean = true,
        isAutoPlayByVisibility: Boolean = false,
    ) {
        startRequest =
            StartRequest(
                loopType = loopType,
                startTime = startTime,
                isRenderFirstFrameOnly = isRenderFirstFrameOnly,
                renderFirstFrameWhenEnded = renderFirstFrameWhenEnded,
                isAutoPlayByVisibility = isAutoPlayByVisibility,
            )
    }

    open fun removeCallback(callback: AnimationCallback): Boolean = callbacks.remove(callback)

    override fun draw(canvas: Canvas) {
        val bmp = bitmap
        // Drawing nothing before the first decode or after the bitmap is recycled.
        if (bmp == null || bmp.isRecycled) {
            return
        }
        canvas.drawFilter = drawFilter
        canvas.drawBitmap(bmp, matrix, paint)
    }

    /**
     * Stopping the decoder and cancelling the scope run as a coroutine on that same scope.
     */
    protected fun finalize() {
        scope.launch {
            decoder?.stop()
            scope.cancel()
        }
    }

    /**
     * -1 tells the Drawable framework there is no intrinsic size. It applies with no decoder, or
     * when the height is 0.
     */
    override fun getIntrinsicHeight(): Int = decoder?.bounds?.height()?.takeIf { it > 0 } ?: -1

    override fun getIntrinsicWidth(): Int = decoder?.bounds?.width()?.takeIf { it > 0 } ?: -1

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun isRunning(): Boolean = state == State.INITIALIZING || state == State.RUNNING

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setBounds(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        super.setBounds(left, top, right, bottom)
        // The bitmap-to-bounds mapping depends on the bounds, so it is recomputed whenever they
        // change.
        updateMatrix()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun setVisible(
        visible: Boolean,
        restart: Boolean,
    ): Boolean {
        // Either the flag copied at the last start or the current request enables
        // visibility-driven playback.
        if (autoPlayByVisibility || startRequest.isAutoPlayByVisibility) {
            commandQueue.post {
                if (visible) {
                    if (!isRunning) {
                        start()
                    }
                } else {
                    // stop() does nothing when already IDLE, so repeated hide events fire
                    // onAnimationEnd at most once per run.
                    stop()
                }
            }
        }
        return super.setVisible(visible, restart)
    }

    override fun start() {
        commandQueue.post {
            // Marking INITIALIZING first makes isRunning true while the decoder prepares.
            state = State.INITIALIZING
            renderJob?.cancelAndJoin()
            decoder?.stop()
            val apng = ApngFrameDecoder(loader)
            decoder = apng
            apng.prepare()
            // On failure the state returns to IDLE, no callbacks fire, and the new decoder stays
            // assigned.
            if (!apng.isReady || apng.totalDurationMs <= 0) {
                val message =
                    buildString {
                        append("LcsApngDrawable: Can not render the APNG image. ")
                        if (apng.frameCount <= 0) {
                            append("Empty frame data")
                        } else if (apng.totalDurationMs <= 0) {
                            append("Invalid duration")
                        } else if (apng.bounds.isEmpty) {
                            append("Invalid dimensions")
                        } else {
                            append("Unknown error.")
                        }
                    }
                Logger2.debug(message)
                CompositeLogger.warn(
                    logTag = LogTag.APNG_DECODER_ERROR,
                    message = message,
                )
                state = State.IDLE
                return@post
            }

            // Setup initial state
            val request = startRequest
            loopLimit =
                when (val loopType = request.loopType) {
                    is LoopType.Infinite -> -1
                    is LoopType.Auto -> apng.loopCount
                    is LoopType.Fixed -> loopType.count
                }
            loopCount = 0
            pendingFrameIndex = 0 // Start from the first frame unless a start-time offset overrides it.
            ended = request.isRenderFirstFrameOnly // For is render only first frame
            resetOnStop = request.renderFirstFrameWhenEnded // For is reset frame when stop
            autoPlayByVisibility = request.isAutoPlayByVisibility
            // May override loopLimit with the remaining loops, move pendingFrameIndex, or set
            // ended.
            applyStartTimeOffset(request)

            if (ended) {
                state = State.IDLE
                showFrame(0)
            } else {
                state = State.RUNNING
                // onAnimationStart fires only when the render loop actually starts, not on failure
                // or in single-frame mode.
                callbacks.toList().forEach { it.onAnimationStart(this@ApngDrawable) }
                startRenderLoop()
            }
        }
    }

    override fun stop() {
        commandQueue.post {
            // Returning on IDLE keeps stop from notifying twice or touching a decoder that never
            // started.
            if (state == State.IDLE) return@post
            val decoder = this.decoder ?: return@post
            state = State.IDLE
            renderJob?.cancelAndJoin()
            // Clearing the pause flag routes a later resume through the !isRunning branch into a
            // full start.
            renderLoopPaused.set(false)
            if (resetOnStop && decoder.isReady) {
                // Resets to the first frame. showFrame skips this when frame 0 is already current
                // or the duration is invalid.
                showFrame(0)
            }
            decoder.stop()
            callbacks.toList().forEach { it.onAnimationEnd(this@ApngDrawable) }
        }
    }

    companion object {
        /**
         * True for a null decoder and for a decoder that exists but is not ready.
         */
        private fun ApngFrameDecoder?.isNotInitialized(): Boolean = this == null || !isReady
    }
}
