/*
 * A closed set of transform inputs, so a when over it can be exhaustive. Static pairs a bitmap
 * with a matrix, Apng pairs a frame extractor with a matrix, and Overlay holds only a nullable
 * extractor.
 */
package com.linecorp.caldanor.editor.element.project

import android.graphics.Bitmap
import android.graphics.Matrix
import app.pridavia.ApngFrameExtractor
import app.obdenex.ObdeNexExtractor

sealed interface ElementTransformSource {
    data class Static(
        val originalBitmap: Bitmap,
        val transformMatrix: Matrix,
    ) : ElementTransformSource

    data class Apng(
        val frameExtractor: ApngFrameExtractor,
        val transformMatrix: Matrix,
    ) : ElementTransformSource

    data class Overlay(
        val overlayExtractor: ObdeNexExtractor?,
    ) : ElementTransformSource
}
