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
    // Elements are drawn in list order, so later elements end up on top of earlier ones.
    for (element in elements) {
        when (element) {
            is ElementTransformSource.StaticSource -> {
                drawBitmapElement(canvas, element)
            }
            is ElementTransformSource.ApngSource -> {
                drawSourceElement(canvas, element, timestamp)
            }
            is ElementTransformSource.OverlaySource -> {
                drawMaskedElement(canvas, element, timestamp, maskPaint)
            }
        }
    }

}

fun drawBitmapElement(
    canvas: Canvas,
    element: ElementTransformSource.StaticSource
) {
    canvas.drawBitmap(element.originalBitmap, element.transformMatrix, null)
}

suspend fun drawMaskedElement(
    canvas: Canvas,
    source: ElementTransformSource.OverlaySource,
    timestamp: Long,
    maskPaint: Paint
) {
    // The mask is drawn first with maskPaint and the frame over it, both at the canvas origin. If
    // there is no extractor or no frame for this time, nothing is drawn.
    source.overlayExtractor?.getFrame(j10.b_2.D(timestamp))?.let { maskedWithSource ->
        // Mask first, then frame.
        canvas.drawBitmap(maskedWithSource.mask, 0f, 0f, maskPaint)
        // When the frame is null the function returns here, after the mask has already been drawn.
        canvas.drawBitmap(
            maskedWithSource.frame ?: return,
            0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        )
    }
}

/**
 * StaticSource holds nothing to close. OverlaySource may have no extractor, so the close is
 * skipped for it.
 */
fun closeSources(sources: List<ElementTransformSource>) {
    sources.forEach { when(it) {
        is ElementTransformSource.ApngSource -> it.frameExtractor.close()
        is ElementTransformSource.OverlaySource -> it.overlayExtractor?.close()
        is ElementTransformSource.StaticSource -> Unit // Do nothing
    } }
}

suspend fun drawSourceElement(
    canvas: Canvas,
    source: ElementTransformSource.ApngSource,
    timestamp: Long
) {
    // A null frame for this timestamp draws nothing for this element.
    source.frameExtractor.getFrame(j10.b_2.D(timestamp))?.let {
        canvas.drawBitmap(it, source.transformMatrix, null)
    }
}

fun isRenderable(element: ElementTransformSource, context: Context): Boolean {
    return when (element) {
        is ElementTransformSource.ApngSource -> {
            // ApngSource elements are always renderable
            true
        }
        is ElementTransformSource.OverlaySource -> {
            // OverlaySource elements are renderable if they have a valid overlay source and decodable frame
            element.overlayExtractor?.overlaySource?.frame?.let {
                // Any missing link in the chain (extractor, overlaySource or frame) makes the
                // element not renderable.
                isDecodable(
                    it,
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
