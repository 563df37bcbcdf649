/*
 * Helpers that turn BitmapDecoder settings into ImageDecoder terms: allocator modes become
 * ImageDecoder allocator constants, and a size option plus a known image size becomes a concrete
 * output Size. create returns a ContentResolverDecoder, which calls these helpers while it sets up
 * each decode.
 */
package app.sticker.decode

import android.content.ContentResolver
import android.graphics.ImageDecoder
import android.util.Size
import app.extension.ScaleType
import app.extension.computeScale
import kotlin.math.roundToInt

private fun mapAllocatorMode(mode: BitmapDecoder.AllocatorMode): Int = when (mode) {
    BitmapDecoder.AllocatorMode.Default -> ImageDecoder.ALLOCATOR_DEFAULT
    BitmapDecoder.AllocatorMode.Software -> ImageDecoder.ALLOCATOR_SOFTWARE
    BitmapDecoder.AllocatorMode.SharedMemory -> ImageDecoder.ALLOCATOR_SHARED_MEMORY

    BitmapDecoder.AllocatorMode.Hardware -> ImageDecoder.ALLOCATOR_HARDWARE
}

internal fun create(contentResolver: ContentResolver): BitmapDecoder =
    ContentResolverDecoder(contentResolver)

internal fun BitmapDecoder.AllocatorMode.allocatorCode(): Int = mapAllocatorMode(this)

internal fun BitmapDecoder.SizeOption.resolveTargetSize(imageSize: Size): Size = when (this) {
    BitmapDecoder.SizeOption.Original -> imageSize
    is BitmapDecoder.SizeOption.Target -> {
        val scale = imageSize.computeScale(size, scaleType)
        // Each side is rounded and kept at least 1, so a very small scale cannot produce a
        // zero-sized bitmap.
        Size(
            (imageSize.width * scale).roundToInt().coerceAtLeast(1),
            (imageSize.height * scale).roundToInt().coerceAtLeast(1)
        )
    }

    is BitmapDecoder.SizeOption.AtMost -> {
        // Images already inside the bounds keep their size. Larger ones are scaled with Fit and
        // then clamped into 1..bound, so rounding can never go past the limit: with a bound of 500
        // and a scaled side that rounds to 501, the result is 500.
        if (imageSize.width <= size.width && imageSize.height <= size.height) {
            imageSize
        } else {
            val scale = imageSize.computeScale(size, ScaleType.Fit)
            Size(
                (imageSize.width * scale).roundToInt().coerceIn(1, size.width),
                (imageSize.height * scale).roundToInt().coerceIn(1, size.height)
            )
        }
    }
}
