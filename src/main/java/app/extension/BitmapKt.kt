/*
 * Decodes images from resource ids, files, content URIs and Coil into bitmaps, scales them with
 * fit or crop geometry, checks transparency and writes them to files. Every ImageDecoder path asks
 * for software-allocated, mutable output, so its results can later be Canvas targets, for instance
 * for scaleInto. scaleBitmap and scaleInto both get their destination rectangle from
 * computeScaledRect. scaleBitmap passes it to renderToSize, which allocates a new bitmap, and
 * scaleInto passes it to drawInto, which clears and reuses the caller's bitmap. saveToFile wraps
 * writeToFile and turns an IOException into a logged false.
 */
package app.extension

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.Size
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import app.lifecycle.SchedulerProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.InvalidParameterException
import kotlin.math.sqrt
import kotlinx.coroutines.withContext
import coil.Coil
import coil.decode.BitmapFactoryDecoder
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.Dispatchers
import timber.log.Timber

/**
 * Picks the decoder by the runtime type of source: an Int is read as a drawable resource id and a
 * File by its path. A null result means BitmapFactory could not decode the data.
 */
suspend fun decodeBitmap(resources: Resources, source: Any): Bitmap? {
    return withContext(SchedulerProvider.io()) {
        when (source) {
            is Int -> {
                BitmapFactory.decodeResource(resources, source)
            }

            is File -> {
                BitmapFactory.decodeFile(source.path)
            }

            else -> {
                // Any other type fails here, and the exception comes out of the suspend call to
                // the caller.
                throw InvalidParameterException("The source is not a resource id or a File")
            }
        }
    }
}

fun Resources.drawableToBitmap(
    @DrawableRes vectorDrawableResId: Int,
    width: Int,
    height: Int
): Bitmap? {
    val drawable = ResourcesCompat.getDrawable(this, vectorDrawableResId, null)
    return drawable?.let {
        // The scale is applied to the drawable's intrinsic size below, so the bitmap keeps the
        // drawable's aspect ratio rather than being stretched to width by height.
        val scale = Size(it.intrinsicWidth, it.intrinsicHeight).computeScale(
            targetSpace = Size(width, height),
            scaleType = ScaleType.Fit
        )
        it.toBitmap(
            width = (it.intrinsicWidth * scale).toInt(),
            height = (it.intrinsicHeight * scale).toInt()
        )
    }
}

fun Uri.decodeMutableBitmap(
    contentResolver: ContentResolver
): Bitmap {
    // The bitmap comes out mutable and in software memory because configureMutable sets both on
    // the decoder.
    return ImageDecoder.decodeBitmap(
        ImageDecoder.createSource(contentResolver, this),
        ::configureMutable
    )
}

suspend fun getBitmap(context: Context, uri: Uri, customSize: Size?): Bitmap? {
    return withContext(Dispatchers.IO) {
        // Hardware bitmaps are turned off because their pixels can't be read or drawn into a
        // software Canvas. The size is only constrained when customSize is given.
        val request = ImageRequest.Builder(context)
            .data(uri)
            .apply {
                allowHardware(false)
                bitmapConfig(Bitmap.Config.ARGB_8888)
                if (customSize != null) {
                    size(customSize.width, customSize.height)
                }
                decoderFactory(BitmapFactoryDecoder.Factory())
            }
            .build()
        // A failed load gives null instead of throwing, so callers must handle a missing bitmap.
        when (val result = Coil.imageLoader(context).execute(request)) {
            is SuccessResult -> result.drawable.toBitmap()
            is ErrorResult -> null
        }
    }
}

private fun configureMutable(
    decoder: ImageDecoder,
    info: ImageDecoder.ImageInfo,
    source: ImageDecoder.Source
) {
    decoder.run {
        allocator = 1 // ALLOCATOR_SOFTWARE
        isMutableRequired = true
    }
}

fun Uri.decodeScaledBitmap(
    contentResolver: ContentResolver,
    maxSize: Size?
): Bitmap {
    // Only a non-null maxSize is checked, because null means decoding at full size.
    if (maxSize != null) {
        require(maxSize.width > 0 && maxSize.height > 0) {
            "maxSize dimensions must be > 0"
        }
    }

    return ImageDecoder.decodeBitmap(
        ImageDecoder.createSource(contentResolver, this)
    ) { decoder: ImageDecoder, info: ImageDecoder.ImageInfo, _: ImageDecoder.Source ->
        applyTargetSize(maxSize, decoder, info)
    }
}

/**
 * Shrinks to fit inside maxSize while keeping the aspect ratio, and never enlarges. Example:
 * 4000x3000 into 1000x1000 gives factors 0.25 and 0.333. The smaller one, 0.25, yields 1000x750.
 */
private fun applyTargetSize(
    maxSize: Size?,
    decoder: ImageDecoder,
    info: ImageDecoder.ImageInfo
) {
    decoder.run {
        allocator = 1 // ALLOCATOR_SOFTWARE
        isMutableRequired = true
        if (maxSize != null) {
            val originalWidth = info.size.width
            val originalHeight = info.size.height
            // Non-positive reported dimensions skip scaling, which also avoids dividing by zero.
            if (originalWidth > 0 && originalHeight > 0) {
                if (originalWidth > maxSize.width || originalHeight > maxSize.height) {
                    val scaleFactor = minOf(
                        maxSize.width.toFloat() / originalWidth,
                        maxSize.height.toFloat() / originalHeight
                    )
                    // coerceAtLeast keeps very thin images valid. For example, 10000x1 scaled by
                    // 0.1 would give a height of 0, which becomes 1.
                    val finalWidth = (originalWidth * scaleFactor).toInt().coerceAtLeast(1)
                    val finalHeight = (originalHeight * scaleFactor).toInt().coerceAtLeast(1)
                    setTargetSize(finalWidth, finalHeight)
                }
            }
        }
    }
}

/**
 * Unlike decodeScaledBitmap, this limits the total pixel count rather than each side, so one side
 * may exceed maxSize.
 */
fun Uri.decodeSampledBitmap(
    contentResolver: ContentResolver,
    maxSize: Size?
): Bitmap {
    if (maxSize != null) {
        require(maxSize.width > 0 && maxSize.height > 0) {
            "maxSize dimensions must be > 0"
        }
    }

    return ImageDecoder.decodeBitmap(
        ImageDecoder.createSource(contentResolver, this)
    ) { decoder: ImageDecoder, info: ImageDecoder.ImageInfo, _: ImageDecoder.Source ->
        applySampleSize(maxSize, decoder, info)
    }
}

// Scales the image down so that its pixel count fits within the area of maxSize.
private fun applySampleSize(
    maxSize: Size?,
    decoder: ImageDecoder,
    info: ImageDecoder.ImageInfo
) {
    decoder.run {
        allocator = 1 // ALLOCATOR_SOFTWARE
        isMutableRequired = true
        if (maxSize != null) {
            val originalWidth = info.size.width
            val originalHeight = info.size.height
            if (originalWidth > 0 && originalHeight > 0) {
                // Long multiplication keeps the areas of large images from overflowing Int.
                val originalArea = originalWidth.toLong() * originalHeight
                val targetArea = maxSize.width.toLong() * maxSize.height
                if (originalArea > targetArea) {
                    // The square root splits the area ratio evenly across both sides. Example:
                    // 4000x3000 (12,000,000 px) against 1000x1000 gives a scale of sqrt(1/12) ≈
                    // 0.2887, which yields 1154x866. That is within the area even though the width
                    // is over 1000.
                    val scale = sqrt(targetArea.toDouble() / originalArea)
                    val scaledWidth = (originalWidth * scale).toInt().coerceAtLeast(1)
                    val scaledHeight = (originalHeight * scale).toInt().coerceAtLeast(1)
                    setTargetSize(scaledWidth, scaledHeight)
                }
            }
        }
    }
}

/**
 * Returns where the scaled image sits, centred inside targetSize. With FitCenter the whole image
 * shows and there are empty bands. With CenterCrop the image covers the target and overflows it.
 * Example: 200x100 into 100x100 gives (0,25,100,75) for FitCenter and (-50,0,150,100) for
 * CenterCrop.
 */
private fun computeScaledRect(
    originalSize: Size,
    targetSize: Size,
    bitmapScaleType: BitmapScaleType
): RectF {
    // Both sizes must be positive, since the factors below divide by the original dimensions.
    require(originalSize.width > 0 && originalSize.height > 0) {
        "Invalid originalSize"
    }
    require(targetSize.width > 0 && targetSize.height > 0) {
        "Invalid targetSize"
    }

    val widthFactor = targetSize.width.toFloat() / originalSize.width
    val heightFactor = targetSize.height.toFloat() / originalSize.height

    val scaleFactor = when (bitmapScaleType) {
        BitmapScaleType.FitCenter -> minOf(widthFactor, heightFactor)
        BitmapScaleType.CenterCrop -> maxOf(widthFactor, heightFactor)
    }

    val scaledWidth = originalSize.width * scaleFactor
    val scaledHeight = originalSize.height * scaleFactor

    val left = (targetSize.width - scaledWidth) / 2f
    val top = (targetSize.height - scaledHeight) / 2f

    return RectF(left, top, left + scaledWidth, top + scaledHeight)
}

fun Uri.getImageSize(
    contentResolver: ContentResolver
): Size? {
    // inJustDecodeBounds makes BitmapFactory read only the header and allocate no pixels, so just
    // the out fields are filled.
    val options: BitmapFactory.Options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }
    contentResolver.openInputStream(this)?.use {
        BitmapFactory.decodeStream(it, null, options)
    }
    // A null stream or undecodable data leaves the dimensions non-positive, and null is returned.
    return if (options.outWidth > 0 && options.outHeight > 0) {
        Size(
            options.outWidth,
            options.outHeight
        )
    } else null
}

/**
 * Returns true only when some pixel is partly transparent. Alpha values of exactly 0 or 0xFF are
 * both skipped, so an image mixing only fully clear and fully opaque pixels gives false.
 */
fun Bitmap.hasTransparency(): Boolean {
    require(config == Bitmap.Config.ARGB_8888) {
        "The bitmap must be ARGB_8888."
    }
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)

    for (pixel in pixels) {
        // Masking keeps just the top alpha byte, so it can be compared with the two extreme
        // values.
        val alpha: Int = pixel and 0xFF000000.toInt()
        if (alpha != 0 && alpha != 0xFF000000.toInt()) {
            return true
        }
    }
    return false
}

fun Bitmap.renderToSize(targetSize: Size, targetRect: RectF?, filter: Boolean): Bitmap {
    // Create a new bitmap with the desired size
    val bitmap: Bitmap = Bitmap.createBitmap(
        targetSize.width, targetSize.height, this.config ?: Bitmap.Config.ARGB_8888
    )
    // The new bitmap starts fully transparent, so areas the source doesn't cover stay clear.
    val canvas = Canvas(bitmap)
    // A null paint draws without smoothing. The flags add anti-aliasing and bilinear filtering
    // when scaling.
    val paint: Paint? = if (filter) Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG) else null
    if (targetRect != null) {
        // Draw the original bitmap into the target rectangle on the new bitmap
        canvas.drawBitmap(this, null, targetRect, paint)
    } else {
        // Without a rectangle the source is drawn unscaled at the origin and clipped to
        // targetSize.
        canvas.drawBitmap(this, 0f, 0f, paint)
    }
    return bitmap
}

/**
 * Canvas requires targetBitmap to be mutable, and it throws otherwise.
 */
private fun Bitmap.drawInto(targetBitmap: Bitmap, targetRect: RectF?, filter: Boolean) {
    // Clearing first stops earlier pixels from showing in the bands that FitCenter leaves
    // uncovered.
    targetBitmap.eraseColor(Color.TRANSPARENT)
    val paint: Paint? = if (filter) Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG) else null
    val canvas = Canvas(targetBitmap)
    if (targetRect != null) {
        // Draw the original bitmap into the target rectangle on the target bitmap
        canvas.drawBitmap(this, null, targetRect, paint)
    } else {
        canvas.drawBitmap(this, 0f, 0f, paint)
    }
}

/**
 * Only an IOException is turned into false after being logged. Other exceptions still propagate.
 */
fun Bitmap.saveToFile(destination: File, format: Bitmap.CompressFormat, quality: Int): Boolean {
    return try {
        writeToFile(destination, format, quality)
        true
    } catch (e: IOException) {
        Timber.e(e)
        false
    }
}

fun Bitmap.writeToFile(destination: File, format: Bitmap.CompressFormat, quality: Int) {
    // Missing parent directories are created so that opening the stream doesn't fail.
    destination.parentFile?.mkdirs()
    // use closes the stream even when compress or flush throws.
    FileOutputStream(destination).use { outStream ->
        compress(format, quality, outStream)
        outStream.flush()
    }
}

fun Bitmap.scaleBitmap(
    targetSize: Size,
    bitmapScaleType: BitmapScaleType,
    filter: Boolean
): Bitmap {
    return renderToSize(
        targetSize = targetSize,
        targetRect = computeScaledRect(
            originalSize = Size(this.width, this.height),
            targetSize = targetSize,
            bitmapScaleType = bitmapScaleType
        ),
        filter = filter
    )
}

/**
 * The output size is fixed by targetBitmap, and filtering is off unless requested.
 */
fun Bitmap.scaleInto(targetBitmap: Bitmap, bitmapScaleType: BitmapScaleType, filter: Boolean = false) {
    drawInto(
        targetBitmap,
        computeScaledRect(
            originalSize = Size(this.width, this.height),
            targetSize = Size(targetBitmap.width, targetBitmap.height),
            bitmapScaleType = bitmapScaleType
        ),
        filter = filter
    )
}
