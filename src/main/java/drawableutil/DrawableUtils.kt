/*
 * Exposes a drawable's intrinsic size packed into a Long, along with a single main-looper Handler
 * that is created on first use.
 */
@file:JvmName("DrawableUtils")

package drawableutil

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import size.Dimension
import size.PixelSize

fun getIntrinsicSize(drawable: Drawable): Long {
    return drawable.computeIntrinsicSize()
}

fun getMainHandler(): Handler = mainThreadHandler

/**
 * A negative intrinsic width or height means the drawable has no fixed size and maps to
 * Dimension.ORIGINAL.
 */
private fun Drawable.computeIntrinsicSize(): Long {
    return if (intrinsicWidth < 0 || intrinsicHeight < 0) Dimension.ORIGINAL
    else PixelSize.of(intrinsicWidth, intrinsicHeight)
}

private val mainThreadHandler by lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }
