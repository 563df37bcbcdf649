/*
 * Drives an attached ApngDrawable from an AnimationType, turning each type into a start request
 * with a loop type, a start time and a first-frame-only flag. attachDrawable registers
 * frameCallback and applies the current type, and play swaps the type, clears startTime and starts
 * again. Seeks made before the drawable reports a start are parked in pendingFrameTime and
 * replayed from onAnimationStart. Most calls act through the drawable and do nothing while none is
 * attached.
 */
package app.apng2

import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback
import apng.ApngDrawable
import apng.decode.LoopType
import app.pridavia.ApngFrameExtractor
import app.pridavia.ScaleConfig

class ApngAnimationController(
    initialAnimationType: AnimationType,
) {
    private var drawable: ApngDrawable? = null

    // Seek position held back until the drawable has reported that it started.
    private var pendingFrameTime: Long? = null

    private var inForeground = false
    private var animationType = initialAnimationType
    private var startTime = -1L

    private val frameCallback = object : AnimationCallback() {
        override fun onAnimationStart(drawable: Drawable?) {
            // Only the first start since construction or the last play is recorded, so later
            // restarts pass the same startTime in the start request.
            if (startTime == -1L) {
                startTime = System.currentTimeMillis()
            }
            inForeground = true
            applyPendingFrame()
        }
    }

    private fun applyPendingFrame() {
        pendingFrameTime?.let {
            seekTo(it)
            pendingFrameTime = null
        }
    }

    private fun updateDrawableAnimation() {
        val drawable = drawable ?: return
        // Started, Stopped and Preview all loop forever, and Stopped differs only by rendering
        // just the first frame. For example, Repeat(3) becomes LoopType.Fixed(3).
        val playbackMode = when (val animationType = animationType) {
            is AnimationType.Started,
            is AnimationType.Stopped,
            is AnimationType.Preview,
            -> LoopType.Infinite

            is AnimationType.Once -> LoopType.Auto
            is AnimationType.Repeat -> LoopType.Fixed(animationType.repeatCount)
        }
        drawable.setStartRequest(
            loopType = playbackMode,
            startTime = startTime,
            isRenderFirstFrameOnly = animationType is AnimationType.Stopped,
            isAutoPlayByVisibility = true,
        )
    }

    fun attachDrawable(drawable: ApngDrawable) {
        this.drawable = drawable
        drawable.addCallback(frameCallback)
        updateDrawableAnimation()
    }

    fun detachDrawable() {
        drawable?.removeCallback(frameCallback)
        drawable?.stop()
        drawable = null
    }

    fun createSnapshot(scale: ScaleConfig): ApngFrameExtractor? {
        return drawable?.getApngFrameExtractor(scale)
    }

    fun isAnimating(): Boolean {
        return drawable?.isRunning ?: false
    }

    fun pause() {
        drawable?.pause()
    }

    fun resume() {
        drawable?.resume()
    }

    fun reset() {
        drawable?.restart()
    }

    fun seekTo(time: Long) {
        // Until onAnimationStart has run, only the latest requested time is kept, and it is
        // applied from there.
        if (!inForeground) {
            pendingFrameTime = time
            return
        }
        pendingFrameTime = null
        drawable?.seek(time)
    }

    fun play(animationType: AnimationType) {
        drawable?.let {
            this.animationType = animationType
            // -1 marks startTime as unset, so the next onAnimationStart records a fresh time.
            startTime = -1L
            updateDrawableAnimation()
            it.start()
        }
    }

    fun stop() {
        animationType = AnimationType.Stopped
        drawable?.stop()
    }
}
