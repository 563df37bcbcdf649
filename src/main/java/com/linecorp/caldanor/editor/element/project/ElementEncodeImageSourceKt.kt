/*
 * Renders element sources onto a Canvas for a given timestamp and releases their extractors
 * afterwards. Static sources draw their bitmap through their transform matrix. Apng sources draw
 * the frame for the timestamp. Overlay sources draw a mask and then a frame at the canvas origin.
 * isRenderable reports which sources have frames that depend on the timestamp.
 */
package com.linecorp.caldanor.editor.element.project

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.obdenex.overlay.isDecodable

suspend fun drawAllElements(
    canvas: Canvas,
    elements: List<ElementTransformSource>,
    timestamp: Long,
    maskPaint: Paint
) {
    // Drawing follows list order, so later elements are painted over earlier ones. isRenderable is
    // not checked here.
    for (element in elements) {
        when (element) {
            is ElementTransformSource.Static -> {
                drawBitmapElement(canvas, element)
            }
            is ElementTransformSource.Apng -> {
                drawSourceElement(canvas, element, timestamp)
            }
            is ElementTransformSource.Overlay -> {
                drawMaskedElement(canvas, element, timestamp, maskPaint)
            }
        }
    }

}

fun drawBitmapElement(
    canvas: Canvas,
    element: ElementTransformSource.Static
) {
    canvas.drawBitmap(element.originalBitmap, element.transformMatrix, null)
}

/**
 * Draws at the canvas origin with no transform matrix. Nothing is drawn when there is no extractor
 * or no frame for the timestamp.
 */
suspend fun drawMaskedElement(
    canvas: Canvas,
    source: ElementTransformSource.Overlay,
    timestamp: Long,
    maskPaint: Paint
) {
    source.overlayExtractor?.getFrame(timestamp)?.let { maskedWithSource ->
        // Mask first, then frame.
        canvas.drawBitmap(maskedWithSource.mask, 0f, 0f, maskPaint)
        // If the frame is null, the function returns after the mask has already been drawn.
        canvas.drawBitmap(
            maskedWithSource.frame ?: return,
            0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        )
    }
}

/**
 * A missing overlay extractor is skipped. Static sources hold nothing to close.
 */
fun closeSources(sources: List<ElementTransformSource>) {
    sources.forEach { when(it) {
        is ElementTransformSource.Apng -> it.frameExtractor.close()
        is ElementTransformSource.Overlay -> it.overlayExtractor?.close()
        is ElementTransformSource.Static -> Unit // Do nothing
    } }
}

suspend fun drawSourceElement(
    canvas: Canvas,
    source: ElementTransformSource.Apng,
    timestamp: Long
) {
    // A null frame for the timestamp leaves the canvas unchanged.
    source.frameExtractor.getFrame(timestamp)?.let {
        canvas.drawBitmap(it, source.transformMatrix, null)
    }
}

fun isRenderable(element: ElementTransformSource, context: Context): Boolean {
    return when (element) {
        is ElementTransformSource.Apng -> {
            // ApngSource elements are always renderable
            true
        }
        is ElementTransformSource.Overlay -> {
            // OverlaySource elements are renderable if they have a valid overlay source and decodable frame
            element.overlayExtractor?.overlaySource?.frame?.let {
                // Needs a non-null extractor, overlay source and frame. A null anywhere in that
                // chain gives false.
                it.isDecodable(
                    context
                )
            } ?: false
        }

        else -> {
            // StaticSource elements are not renderable
            false
        }
    }
}
