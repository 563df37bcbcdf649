/*
 * Adds to the base editing view a brush width, an optional preview window and a paint whose alpha
 * reflects the eraser mode. Setting currentEraserMode cancels any running alpha animation and
 * starts a 150 ms one. It runs from the paint's current alpha to 63 for Restore, or 0 otherwise,
 * invalidating on each step.
 */
package com.linecorp.caldanor.ui.widget.imageEdit

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import selrolin.EraserMode

@SuppressLint("ViewConstructor", "AppCompatCustomView")
open class EraserImageView(context: Context) : BaseEditImageView(context) {

    var eraserWidthPx: Int = 0

    var semiTransparentPaint = Paint().apply {
        // 63 of 255, roughly a quarter of full opacity.
        alpha = 63
    }

    var previewWindow: BrushCursorView? = null

    private var alphaAnimator: ValueAnimator? = null

    var currentEraserMode: EraserMode = EraserMode.Erase
        set(value) {
            field = value

            // Starting from the live alpha keeps a mode switch smooth even partway through an
            // earlier animation.
            val imageSrcAlpha = semiTransparentPaint.alpha
            val imageDstAlpha = if (value == EraserMode.Restore) 63 else 0
            // Canceling first stops two animators from writing the alpha at the same time.
            alphaAnimator?.cancel()
            alphaAnimator = createAlphaAnimator(
                imageSrcAlpha,
                imageDstAlpha
            ) { value ->
                applyPaintAlpha(value)
            }.apply { start() }
        }

    private fun applyPaintAlpha(alpha: Int) {
        semiTransparentPaint.apply {
            this.alpha = alpha
        }
        // Redraws so the new alpha shows on the next frame.
        invalidate()
    }

    private fun createAlphaAnimator(
        imageSrcAlpha: Int,
        imageDstAlpha: Int,
        onUpdate: ((Int) -> Unit)?
    ) = ValueAnimator.ofInt(imageSrcAlpha, imageDstAlpha).apply {
        duration = 150 // ms
        addUpdateListener {
            onUpdate?.invoke(it.animatedValue as Int)
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                isAnimate = true
            }

            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                // Shares the isAnimate flag with the matrix animations in the base view.
                isAnimate = false
            }
        })
    }
}
