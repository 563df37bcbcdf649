/*
 * Reads FrameImage sources, which are drawable resources or files, to get their pixel size, check
 * their format with PngFormatChecker and decode them into scaled bitmaps. Each function branches
 * on these two kinds, and getSourceSize reads file bounds on the io scheduler.
 */
package app.obdenex.overlay

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Size
import androidx.core.content.res.ResourcesCompat
import app.extension.BitmapScaleType
import app.extension.decodeBitmap as decodeBitmapSuspend
import app.extension.drawableToBitmap
import app.extension.scaleBitmap
import app.lifecycle.SchedulerProvider
import lanmetec.FrameImage
import com.github.penfeizhou.animation.io.FileReader
import com.github.penfeizhou.animation.io.Reader
import com.github.penfeizhou.animation.io.StreamReader
import kotlinx.coroutines.withContext
import logging.Logger2 as Logger
import alsavia.PngFormatChecker
import java.io.IOException

/**
 * Get the size of the FrameImage. Return null if the size can't be obtained.
 */
suspend fun FrameImage.getSourceSize(context: Context): Size? = when (this) {
    is FrameImage.ResourceItem -> ResourcesCompat.getDrawable(context.resources, resId, null)?.let { drawable ->
        if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            // Drawables without an intrinsic size, such as colour fills, give null rather than a
            // Size with non-positive sides.
            Size(drawable.intrinsicWidth, drawable.intrinsicHeight)
        } else null
    }

    is FrameImage.FileItem -> BitmapFactory.Options().let { options ->
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight. These are not positive when the file can't be decoded.
        withContext(SchedulerProvider.io()) { BitmapFactory.decodeFile(file.path, options) }
        if (options.outWidth > 0 && options.outHeight > 0) Size(
            options.outWidth,
            options.outHeight
        )
        else null
    }
}

/**
 * Check if the FrameImage is a PNG format.
 */
fun FrameImage.isDecodable(context: Context): Boolean {
    // Declared outside the try so that finally can close whichever reader was opened. It stays
    // null if opening throws.
    var stream: Reader? = null
    return try {
        stream = when (this) {
            is FrameImage.ResourceItem -> StreamReader(context.resources.openRawResource(resId))
            is FrameImage.FileItem -> FileReader(file)
        }
        PngFormatChecker.isPng(stream)
    } catch (e: IOException) {
        // An IOException while opening or reading is logged and reported as false rather than
        // thrown.
        Logger.d("Can not load the deco frame file")
        false
    } finally {
        stream?.close()
    }
}

/**
 * Both branches scale the decoded bitmap to outputSize using scaleType. The result is null when
 * the resource or file yields no bitmap.
 */
suspend fun FrameImage.toBitmap(
    context: Context,
    outputSize: Size,
    scaleType: BitmapScaleType,
    filter: Boolean = true
) = when (this) {
    is FrameImage.ResourceItem -> context.resources.drawableToBitmap(
        resId,
        outputSize.width,
        outputSize.height
    )?.let { it.scaleBitmap(outputSize, scaleType, filter) }

    is FrameImage.FileItem -> decodeBitmapSuspend(context.resources, file)?.let {
        it.scaleBitmap(outputSize, scaleType, filter)
    }
}
