/*
 * Shows a magnified view of sourceView around the latest touch point, with a brush-size oval and a
 * crosshair drawn over it. onSizeChanged reads the screen positions of the parent and sourceView,
 * places the view at the top-left anchor, and builds the frame rectangles, the crosshair path and
 * the mask bitmap. showAt, moveTo and updateTouchPoint store the touch point and slide the view to
 * the other top corner when the point falls under it. onDraw maps the touch point to the view's
 * centre at the current scale. onSizeChanged must run before touches are handled, because the
 * anchors and the overlap area come from it.
 */
package com.linecorp.caldanor.ui.widget.imageEdit

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.extension.viewDpToPx

class BrushCursorView(
    context: Context,
    private val sourceView: View
) : AppCompatImageView(context) {

    /**
     * Offsets are translations relative to the parent's screen origin, and updateAnchors rewrites
     * them in place.
     */
    sealed class Anchor(var offsetX: Int, var offsetY: Int) {
        class TopLeftAnchor(offsetX: Int, offsetY: Int) : Anchor(offsetX, offsetY)

        class TopRightAnchor(offsetX: Int, offsetY: Int) : Anchor(offsetX, offsetY)
    }

    var marginPx: Int = 0
    var brushWidthPx: Int = 0

    /**
     * Magnification factor, used both by brushMatrix and by the size of the brush oval.
     */
    private var scale: Float = 1f

    /**
     * Stays true while a corner switch runs, so updateTouchPoint does not start a second switch
     * partway through.
     */
    private var animating: Boolean = false

    // cursor will translate to one of the anchors while touch point is inside the source view area.
    private var topLeftAnchor: Anchor.TopLeftAnchor = Anchor.TopLeftAnchor(0, 0)
    private var topRightAnchor: Anchor.TopRightAnchor = Anchor.TopRightAnchor(0, 0)
    private var currentAnchor: Anchor = topLeftAnchor

    /**
     * Screen coordinates, captured in onSizeChanged.
     */
    private val parentOrigin: Point = Point()

    private val sourceOrigin: Point = Point()

    /**
     * Holds sourceView's screen bounds or the parent's, depending on showInSourceViewBoundary.
     */
    private var parentBounds: Rect = Rect()

    /**
     * The part of sourceView covered by the view at its current or target anchor, in sourceView's
     * own coordinates, and empty when nothing overlaps.
     */
    private var visibleBounds: Rect = Rect()

    private var touchPoint: PointF = PointF(0f, 0f)

    private var brushMatrix: Matrix = Matrix()

    private var inverseMatrix: Matrix = Matrix()

    private var viewBounds: RectF = RectF()

    private var outerRect: RectF = RectF()
    private val outerPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
        alpha = 25
        strokeWidth = this@BrushCursorView.viewDpToPx(1).toFloat()
    }

    private var innerRect: RectF = RectF()
    private val innerPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = this@BrushCursorView.viewDpToPx(3).toFloat()
    }

    private var clipRect: RectF = RectF()
    /**
     * A 1x1 placeholder until onSizeChanged. With DST_IN, the magnified layer keeps pixels only
     * where the mask is opaque, which clips the content to clipRect.
     */
    private var maskBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private val maskPaint: Paint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    private var brushRect: RectF = RectF()
    private val ringPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        alpha = 178
        strokeWidth = this@BrushCursorView.viewDpToPx(1).toFloat()
    }
    private val fillPaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.BLACK
        alpha = 63
    }

    private val crosshairRect: RectF = RectF()
    @Px
    private val crosshairSize = this.viewDpToPx(8)
    private var crosshairPath: Path = Path()
    private val crosshairPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = this@BrushCursorView.viewDpToPx(2).toFloat()
    }

    /**
     * currentAnchor changes at once rather than when the animation ends, so the next swap already
     * picks the opposite corner.
     */
    private fun animateTo(targetTrans: Anchor) {
        animating = true
        AnimatorSet().apply {
            duration = 150

            playTogether(
                ObjectAnimator.ofFloat(this@BrushCursorView, View.TRANSLATION_X, targetTrans.offsetX.toFloat()),
                ObjectAnimator.ofFloat(this@BrushCursorView, View.TRANSLATION_Y, targetTrans.offsetY.toFloat())
            )
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                }
            })
            start()
        }
        currentAnchor = targetTrans
    }

    /**
     * For example, with parentOrigin (0,100), a 1080px-wide parent, width 300 and marginPx 16, the
     * top-left anchor is (16,16) and the top-right one is (1080-300-16, 16) = (764,16). If
     * sourceView bounds are used instead and its origin is (0,200), the offsetY becomes 200-100+16
     * = 116.
     */
    private fun updateAnchors() {
        val bounds = if (showInSourceViewBoundary) {
            Rect(
                sourceOrigin.x,
                sourceOrigin.y,
                sourceOrigin.x + sourceView.width,
                sourceOrigin.y + sourceView.height
            )
        } else {
            Rect(
                parentOrigin.x,
                parentOrigin.y,
                parentOrigin.x + (parent as View).width,
                parentOrigin.y + (parent as View).height
            )
        }
        parentBounds.set(bounds)

        topLeftAnchor.offsetX = parentBounds.left - parentOrigin.x + marginPx
        topLeftAnchor.offsetY = parentBounds.top - parentOrigin.y + marginPx

        topRightAnchor.offsetX = parentBounds.right - parentOrigin.x - width - marginPx
        topRightAnchor.offsetY = parentBounds.top - parentOrigin.y + marginPx

        // Each size change puts the view back at the top-left corner, with no animation.
        currentAnchor = topLeftAnchor
        translationX = currentAnchor.offsetX.toFloat()
        translationY = currentAnchor.offsetY.toFloat()
    }

    /**
     * For example, with parentOrigin (0,100), sourceOrigin (0,200) and a 300x300 view at offsets
     * (16,16), the view covers (16,116,316,416) on screen. Its overlap with sourceView is
     * (16,200,316,416), which is stored locally as (16,0,316,216).
     */
    private fun updateVisibleBounds(newTrans: Anchor) {
        val cursorOrigin = with(newTrans) {
            Point(
                parentOrigin.x + offsetX,
                parentOrigin.y + offsetY
            )
        }
        val cursorBounds = Rect(
            cursorOrigin.x,
            cursorOrigin.y,
            cursorOrigin.x + width,
            cursorOrigin.y + height
        )
        val sourceViewBounds = Rect(
            sourceOrigin.x,
            sourceOrigin.y,
            sourceOrigin.x + sourceView.width,
            sourceOrigin.y + sourceView.height
        )
        val visibleAreaBounds = Rect()
        if (visibleAreaBounds.setIntersect(cursorBounds, sourceViewBounds)) {
            visibleBounds.set(
                visibleAreaBounds.left - sourceOrigin.x,
                visibleAreaBounds.top - sourceOrigin.y,
                visibleAreaBounds.right - sourceOrigin.x,
                visibleAreaBounds.bottom - sourceOrigin.y
            )
        } else {
            visibleBounds.set(0, 0, 0, 0)
        }
    }

    var showInSourceViewBoundary: Boolean = false
    @DrawableRes
    var backgroundResId: Int? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // initialize brush render region
        with(brushMatrix) {
            reset()
            postTranslate(-touchPoint.x, -touchPoint.y)
            postScale(scale, scale)
            postTranslate(width / 2f, height / 2f)
        }
        with(inverseMatrix) {
            reset()
            brushMatrix.invert(this)
        }
        // The offscreen layer limits the DST_IN mask to the magnified content, so the frame drawn
        // after the restore is not clipped.
        val saveCount = canvas.saveLayer(0f, 0f, sourceView.width.toFloat(), sourceView.height.toFloat(), null)
        // The background is drawn before concat, so it fills the view unscaled. Without a
        // resource, the layer is filled with black.
        backgroundResId?.let {
            (ContextCompat.getDrawable(context, it) as BitmapDrawable).apply {
                setBounds(0, 0, width, height)
                draw(canvas)
            }
        } ?: canvas.drawColor(Color.BLACK)
        canvas.concat(brushMatrix)
        sourceView.draw(canvas)
        canvas.drawBitmap(maskBitmap, inverseMatrix, maskPaint)
        canvas.restoreToCount(saveCount)

        canvas.drawRect(outerRect, outerPaint)
        canvas.drawRect(innerRect, innerPaint)
        // The oval's diameter is brushWidthPx*scale and it is centred in the view. For example,
        // brushWidthPx 40, scale 1 and width 300 give left and right edges at 130 and 170.
        brushRect.set(
            width / 2f - brushWidthPx / 2f * scale,
            height / 2f - brushWidthPx / 2f * scale,
            width / 2f + brushWidthPx / 2f * scale,
            height / 2f + brushWidthPx / 2f * scale,
        )
        canvas.drawOval(brushRect, fillPaint)
        canvas.drawOval(brushRect, ringPaint)
        canvas.drawPath(crosshairPath, crosshairPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // parent view origin on screen
        IntArray(2).let { loc ->
            (parent as View).getLocationOnScreen(loc)
            parentOrigin.set(loc[0], loc[1])
        }
        // source view origin on screen
        IntArray(2).let { loc ->
            sourceView.getLocationOnScreen(loc)
            sourceOrigin.set(loc[0], loc[1])
        }

        // The anchors must be set before the overlap area, since updateVisibleBounds reads
        // currentAnchor's offsets.
        updateAnchors()
        updateVisibleBounds(currentAnchor)

        // Bitmap.createBitmap rejects zero sizes, so nothing is rebuilt while the view has no
        // area.
        if (w > 0 && h > 0) {
            viewBounds.set(0f, 0f, w.toFloat(), h.toFloat())
            // The insets of half a stroke keep each border inside the view. At 1px per dp, the
            // outer rectangle starts at 0.5 and the inner one at 0.5+1.5 = 2.0. clipRect is inset
            // by the whole outer stroke.
            with(outerRect) {
                set(
                    viewBounds.left + outerPaint.strokeWidth / 2f,
                    viewBounds.top + outerPaint.strokeWidth / 2f,
                    viewBounds.right - outerPaint.strokeWidth / 2f,
                    viewBounds.bottom - outerPaint.strokeWidth / 2f
                )
            }
            with(innerRect) {
                set(
                    outerRect.left + innerPaint.strokeWidth / 2f,
                    outerRect.top + innerPaint.strokeWidth / 2f,
                    outerRect.right - innerPaint.strokeWidth / 2f,
                    outerRect.bottom - innerPaint.strokeWidth / 2f
                )
            }
            with(clipRect) {
                set(
                    viewBounds.left + outerPaint.strokeWidth,
                    viewBounds.top + outerPaint.strokeWidth,
                    viewBounds.right - outerPaint.strokeWidth,
                    viewBounds.bottom - outerPaint.strokeWidth
                )
            }
            // crosshairSize is an Int, so its half uses integer division, while the centre is a
            // float. For example, at 2px per dp, 8dp becomes 16px and the half is 8.
            with(crosshairRect) {
                set(
                    viewBounds.width() / 2 - crosshairSize / 2,
                    viewBounds.height() / 2 - crosshairSize / 2,
                    viewBounds.width() / 2 + crosshairSize / 2,
                    viewBounds.height() / 2 + crosshairSize / 2
                )
            }
            crosshairPath.reset()
            crosshairPath.moveTo(crosshairRect.left, crosshairRect.top + crosshairRect.height() / 2)
            crosshairPath.rLineTo(crosshairRect.width(), 0f)
            crosshairPath.moveTo(crosshairRect.left + crosshairRect.width() / 2, crosshairRect.top)
            crosshairPath.rLineTo(0f, crosshairRect.height())
            // The old mask is recycled before it is replaced, so each size change holds only one
            // full-size mask.
            maskBitmap.recycle()
            maskBitmap = Bitmap.createBitmap(viewBounds.width().toInt(), viewBounds.height().toInt(), Bitmap.Config.ARGB_8888)
            Canvas(maskBitmap).apply {
                drawRect(clipRect, Paint().apply {
                    style = Paint.Style.FILL
                    color = Color.WHITE
                })
            }
        }
    }

    /**
     * Showing the view jumps straight to currentAnchor, skipping any swap animation in progress.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            translationX = currentAnchor.offsetX.toFloat() // omit animation
            translationY = currentAnchor.offsetY.toFloat()
        }
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * The visibility is set first, so the check in updateTouchPoint passes for this point.
     */
    fun showAt(x: Float, y: Float) {
        visibility = View.VISIBLE
        updateTouchPoint(x, y)
    }

    fun dismiss() {
        visibility = View.GONE
    }

    fun moveTo(x: Float, y: Float) {
        updateTouchPoint(x, y)
    }

    /**
     * The point is stored even while animating or hidden, so the next draw magnifies the latest
     * position.
     */
    fun updateTouchPoint(x: Float, y: Float) {
        touchPoint.set(x, y)
        if (animating || visibility != View.VISIBLE) {
            return
        }
        // The touch point is compared in sourceView coordinates. For example, (100,50) lies inside
        // (16,0,316,216), so the view moves to the top-right corner. visibleBounds is recomputed
        // for the target corner before the animation starts.
        if (visibleBounds.contains(touchPoint.x.toInt(), touchPoint.y.toInt())) {
            val nextAnchor = if (currentAnchor is Anchor.TopLeftAnchor) {
                topRightAnchor
            } else {
                topLeftAnchor
            }
            updateVisibleBounds(nextAnchor)
            animateTo(nextAnchor)
        }
        invalidate()
    }
}
