package com.linecorp.caldanor.ui.widget.imageEdit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/** Shows the eraser's width, while its slider is dragged, as a circle of that diameter. */
class EraserWidthPreviewView(context: Context) : View(context) {
    private var widthPx = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun setPreviewPathWidthPx(width: Int) {
        widthPx = width
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, widthPx / 2f, paint)
    }
}
