/*
 * Draws a bitmap on a plain View by combining a caller-given content matrix with a uniform scale
 * that fits the content size inside the view. setBitmap and setContentMatrix store a copy of the
 * matrix and the size, then call updateDrawMatrix to rebuild drawMatrix. Before layout, width and
 * height are zero, so that rebuild is skipped; onSizeChanged repeats it once the view has real
 * dimensions. onDraw only draws the bitmap with the last drawMatrix that was built.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Size
import android.view.View

class ScaledBitmapView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var bitmap: Bitmap? = null
    private var contentMatrix: Matrix? = null
    private var contentSize: Size? = null
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val drawMatrix = Matrix()

    fun setBitmap(bitmap: Bitmap, matrix: Matrix, contentSize: Size) {
        if (contentSize.width <= 0 || contentSize.height <= 0) return
        this.bitmap = bitmap
        // The matrix is copied so that later changes to the caller's Matrix do not alter what is
        // drawn.
        contentMatrix = Matrix(matrix)
        this.contentSize = contentSize
        updateDrawMatrix()
        invalidate()
    }

    /**
     * 비트맵은 건드리지 않고 contentMatrix/contentSize 만 갱신한다. 비트맵이 이미 있을 때만 그려진다.
     */
    fun setContentMatrix(matrix: Matrix, contentSize: Size) {
        if (contentSize.width <= 0 || contentSize.height <= 0) return
        contentMatrix = Matrix(matrix)
        this.contentSize = contentSize
        updateDrawMatrix()
        invalidate()
    }

    // contentMatrix 에 뷰 크기에 맞춘 배율을 더해 그리기용 행렬을 만든다.
    private fun updateDrawMatrix() {
        val matrix = contentMatrix ?: return
        val size = contentSize ?: return
        if (width <= 0 || height <= 0 || size.width <= 0 || size.height <= 0) return
        val fitScale = computeFitScale(size)
        if (fitScale <= 0f) return
        drawMatrix.set(matrix)
        // Scaling after the content matrix maps content coordinates into view pixels. For example,
        // content of 1000x500 in a 500x500 view gives min(0.5, 1.0) = 0.5.
        drawMatrix.postScale(fitScale, fitScale)
    }

    fun computeFitScale(contentSize: Size): Float {
        if (width <= 0 || height <= 0 || contentSize.width <= 0 || contentSize.height <= 0) return 0f
        return minOf(width.toFloat() / contentSize.width, height.toFloat() / contentSize.height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateDrawMatrix()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { bmp ->
            canvas.drawBitmap(bmp, drawMatrix, bitmapPaint)
        }
    }
}
