/*
 * Bitmap, path and geometry helpers for image editing. They cover sampled, EXIF-rotated decoding,
 * Catmull-Rom style curves through points, and cropping or masking bitmaps by a Path, a Drawable
 * or a mask renderer. Decoding goes through decodeSampledBitmap, getExifRotation,
 * calculateSampleSize (which uses computeScaleInt) and rotateBitmap. Each crop and mask function
 * creates a fresh bitmap and draws the content onto it. It then composites with a PorterDuff mode
 * so only the covered pixels remain, and most of them first translate the Canvas so the crop or
 * mask bounds start at the origin.
 */
package app.imageutil

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.graphics.createBitmap
import androidx.exifinterface.media.ExifInterface
import app.extension.minus
import app.extension.plus
import app.extension.times
import com.linecorp.caldanor.ui.widget.imageEdit.DrawingPath
import logging.Logger2
import selrolin.MaskRenderer
import sticker.error.CropOutOfImageException
import java.io.InputStream
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

fun getBounds(path: Path): Rect {
    // The float bounds are rounded to whole pixels, and getBoundsArea, cropToPath and
    // cropWithBorder all work from that rounded Rect.
    val bounds = RectF()
    val rect = Rect()
    path.computeBounds(bounds, true)
    bounds.round(rect)
    return rect
}

fun getBoundsArea(path: Path): Int {
    val rect = getBounds(path)
    return rect.width() * rect.height()
}

// Scale factor along the x axis, taken from the MSCALE_X and MSKEW_Y entries.
fun getMatrixScale(matrix: Matrix): Float {
    // Example: a scale of 2 followed by a 90 degree rotation stores 0 and 2 in these entries,
    // which still gives 2.
    val values = FloatArray(9)
    matrix.getValues(values)
    return hypot(values[0], values[3])
}

// Returns true when every pixel has zero alpha.
fun isFullyTransparent(bitmap: Bitmap): Boolean {
    // Bitmaps in any other config are reported as not transparent without their pixels being read.
    if (bitmap.config != Bitmap.Config.ARGB_8888) return false

    // Downscale if large for faster processing
    val scaled = if (bitmap.width >= 64 && bitmap.height >= 64) {
        Bitmap.createScaledBitmap(bitmap, 64, 64, true)
    } else {
        bitmap
    }

    val w = scaled.width
    val h = scaled.height
    val pixels = IntArray(w * h)
    scaled.getPixels(pixels, 0, w, 0, 0, w, h)

    for (pixel in pixels) {
        // A nonzero top byte means the pixel has some alpha, so a single partly visible pixel is
        // enough to return false.
        if (pixel and 0xFF000000.toInt() != 0) return false
    }

    // A shrunk copy can miss small opaque regions, so the full-size pixels settle the result.
    if (scaled !== bitmap) {
        val fullPixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(fullPixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        if (fullPixels.any { it and 0xFF000000.toInt() != 0 }) return false
    }

    return true
}

fun decodeSampledBitmap(
    contentResolver: ContentResolver,
    imageUri: Uri,
    desiredWidth: Int,
    desiredHeight: Int
): Bitmap {
    val options = BitmapFactory.Options()
    // The first pass only fills outWidth and outHeight and allocates no pixels.
    options.inJustDecodeBounds = true

    contentResolver.openInputStream(imageUri).use {
        BitmapFactory.decodeStream(it, null, options)
    }

    // If image dimension does not match exif orientation, need to swap the width and height of desired size.
    val orientation = getExifRotation(contentResolver.openInputStream(imageUri))
    // Example: a 3000x4000 image tagged 90 degrees with a desired size of 1000x500 is sampled
    // against 500x1000, which matches its stored orientation.
    val landscape = orientation == 90 || orientation == 270
    val swappedWidth = if (landscape) desiredHeight else desiredWidth
    val swappedHeight = if (landscape) desiredWidth else desiredHeight

    options.inSampleSize = calculateSampleSize(options, swappedWidth, swappedHeight)
    options.inJustDecodeBounds = false
    // Each step opens a new stream from the resolver, because the bounds pass and the EXIF read
    // have already consumed and closed theirs.
    val decodedImage = contentResolver.openInputStream(imageUri).use {
        BitmapFactory.decodeStream(it, null, options)
    }
        ?: throw IllegalArgumentException("Could not decode bitmap from given uri($imageUri).")
    // Rotation comes after sampling, so it works on the smaller bitmap.
    return rotateBitmap(decodedImage, orientation)
}

fun rotateBitmap(src: Bitmap, degree: Int): Bitmap {
    // Zero degrees returns the same instance. Any other angle produces a new filtered bitmap sized
    // to the rotated bounds.
    if (degree == 0) return src
    val matrix = Matrix().apply {
        postRotate(degree.toFloat())
    }
    return Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
}

fun getAngle(point: PointF, pivot: PointF): Double {
    // Returns degrees in the range -90 to 90, from the vertical offset divided by the distance,
    // with the sign flipped when point lies left of pivot. Example: point (-1,1) about (0,0) gives
    // asin(0.707) negated, which is -45. Coincident points give NaN.
    val ratio = (point.y - pivot.y).toDouble() / distance(
        pivot,
        point
    )
    val signedRatio = if (point.x < pivot.x) -ratio else ratio
    return asin(signedRatio) * (180 / PI)
}

fun calculateSampleSize(
    options: BitmapFactory.Options,
    targetWidth: Int,
    targetHeight: Int
): Int {
    val imageHeight = options.outHeight
    val imageWidth = options.outWidth

    // ratio is the fit-inside scale, so down and left are the image's width and height after
    // fitting it into the target.
    val ratio = computeScaleInt(
        baseWidth = imageWidth,
        baseHeight = imageHeight,
        targetWidth = targetWidth,
        targetHeight = targetHeight
    )
    val down = imageWidth * ratio
    val left = imageHeight * ratio

    var inSampleSize = 1

    // Doubles while the size at the current sample, divided by sqrt(2), still reaches the fitted
    // size in both axes. Example: 4000x3000 into 1000x1000 gives a fitted size of 1000x750.
    // Samples 1 and 2 pass, then 3000/5.66 = 530 falls below 750, so the result is 4 and the image
    // decodes at 1000x750.
    while (imageHeight / (inSampleSize * sqrt(2.0)) >= left &&
        imageWidth / (inSampleSize * sqrt(2.0)) >= down
    ) {
        inSampleSize *= 2
    }

    Logger2.debug("Best the sample size of ($imageWidth, $imageHeight) for ($targetWidth, $targetHeight) is $inSampleSize")

    return inSampleSize
}

/**
 * Writes into controlPoint the Bezier control point leaving p1 toward p2, with knot spacing set by
 * the chord lengths plength1 (p0 to p1) and plength2 (p1 to p2) raised to alpha. With alpha 0 this
 * reduces to p1 + (p2 - p0) / 6. A near-zero plength1 would divide by zero, so the point collapses
 * onto p1 instead.
 */
private fun computeControlPoint(
    controlPoint: PointF,
    p0: PointF, p1: PointF,
    p2: PointF,
    plength1: Double, plength2: Double,
    alpha: Float
) {
    if (abs(plength1) < 0.00001) {
        controlPoint.set(p1)
        return
    }

    controlPoint.set(p2 * plength1.pow(2.0 * alpha).toFloat()) // plength1**(2*alpha) * p2
    controlPoint.set(controlPoint - p0 * plength2.pow(2.0 * alpha).toFloat()) // - plength2**(2*alpha) * p0
    controlPoint.set(
        // + (2*plength1**(2*alpha) + 3*plength1**alpha * plength2**alpha + plength2**(2*alpha)) * p1
        controlPoint +
            (p1 *
                    (2 * plength1.pow(2.0 * alpha) +
                            3 * plength1.pow(alpha.toDouble()) * plength2.pow(alpha.toDouble()) +
                            plength2.pow(
                                2.0 * alpha
                            )).toFloat())
    )
    // The three weights sum to 3*d1^a*(d1^a+d2^a), so dividing by that value makes the result an
    // affine combination of the points.
    controlPoint.set(
        controlPoint *
            (1 / (3 * plength1.pow(alpha.toDouble()) * (plength1.pow(alpha.toDouble()) + plength2.pow(alpha.toDouble()))).toFloat())
    )
}

fun createCurvedPath(
    points: ArrayList<PointF>,
    closed: Boolean,
    alpha: Float,
    adjustmentPoint: DrawingPath.AdjustmentPoint?,
): Path? {
    // Fewer than four points cannot give any segment a neighbour on both sides, so no path is
    // built.
    if (points.size < 4) return null

    val path = Path()
    // A closed path draws one segment from every point to the next, wrapping around. An open path
    // only steers its end tangents with the first and last points. Example: five open points give
    // i = 1 and 2, which are the segments p1 to p2 and p2 to p3.
    val end = if (closed) points.size else points.size - 2
    val alpha = alpha.coerceIn(0f, 1f)
    val start = if (closed) 0 else 1

    val controlPoint1 = PointF()
    val controlPoint2 = PointF()

    for (i in start until end) {
        // Assume that we need at least 4 points.
        val shiftedIndex = (i + 1) % points.size

        // index0 wraps to the last point when i is 0, and that only happens for closed paths.
        val index0 = (i - 1).let { if (it < 0) points.size - 1 else it }
        val index1 = i
        val index2 = shiftedIndex
        val index3 = (shiftedIndex + 1) % points.size

        val p0 = points[index0]
        val p1 = points[index1]
        val p2 = points[index2]
        val p3 = points[index3]

        val plength1 = (p1 - p0).length()
        val plength2 = (p2 - p1).length()
        val plength3 = (p3 - p2).length()

        computeControlPoint(controlPoint1, p0, p1, p2, plength1.toDouble(), plength2.toDouble(), alpha)
        // Passing the points in reverse gives the control point that leaves p2 back toward p1.
        // Both control points are overwritten on every pass.
        computeControlPoint(controlPoint2, p3, p2, p1, plength3.toDouble(), plength2.toDouble(), alpha)

        if (i == start) {
            path.moveTo(p1.x, p1.y)
        }
        path.cubicTo(
            controlPoint1.x, controlPoint1.y,
            controlPoint2.x, controlPoint2.y,
            p2.x, p2.y
        )
        // adjustmentPoint receives each segment's start and end indices together with a lambda
        // that builds that segment as its own Path. finish runs once, after all segments have been
        // reported.
        adjustmentPoint?.onSegment(i, index2) {
            createSegmentPath(p1, controlPoint1, controlPoint2, p2)
        }
    }
    if (closed) {
        path.close()
    }
    adjustmentPoint?.finish()
    return path
}

private fun createSegmentPath(
    p0: PointF,
    controlPoint1: PointF,
    controlPoint2: PointF,
    p1: PointF
): Path {
    return Path().apply {
        moveTo(p0.x, p0.y)
        cubicTo(
            controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, p1.x,
            p1.y
        )
    }
}

fun midpoint(point1: PointF, point2: PointF) =
    PointF(((point1.x + point2.x) / 2), (point1.y + point2.y) / 2)

fun applyMask(
    source: Bitmap,
    sourceMatrix: Matrix,
    mask: Drawable,
    appendDrawable: Drawable? = null
): Bitmap {
    // The result covers exactly the mask's bounds. Translating by their top-left lets the source,
    // the mask and the extra drawable all be drawn in mask-bounds coordinates.
    val width = mask.bounds.width()
    val height = mask.bounds.height()
    val result = createBitmap(width, height)
    val canvas = Canvas(result)
    canvas.translate(-mask.bounds.left.toFloat(), -mask.bounds.top.toFloat())

    val srcMask = mask.toBitmap()

    val maskPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    val imagePaint = Paint().apply {
        flags = Paint.FILTER_BITMAP_FLAG
    }

    // sourceMatrix places the source in those same coordinates before the mask multiplies its
    // alpha.
    canvas.drawBitmap(source, sourceMatrix, imagePaint)

    // Keep only the pixels covered by the mask.
    canvas.drawBitmap(srcMask, mask.bounds.left.toFloat(), mask.bounds.top.toFloat(), maskPaint)
    // The extra drawable is drawn after masking, so the mask does not clip it.
    appendDrawable?.let {
        val appendBitmap = it.toBitmap()
        canvas.drawBitmap(
            appendBitmap,
            mask.bounds.left.toFloat(),
            mask.bounds.top.toFloat(),
            imagePaint
        )
    }
    return result
}

fun cropToPath(source: Bitmap, path: Path): Bitmap {
    val crop = getBounds(path).apply {
        // Make sure the crop region is within the image
        if (!intersect(0, 0, source.width, source.height)) {
            throw CropOutOfImageException()
        }
        left = max(left, 0)
        top = max(top, 0)
        right = min(right, source.width)
        bottom = min(bottom, source.height)
    }
    val result = createBitmap(crop.width(), crop.height())

    val canvas = Canvas(result)
    val cropPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
    }

    canvas.translate(-crop.left.toFloat(), -crop.top.toFloat())
    // The anti-aliased path is painted first. SRC_IN then draws the source only where that fill
    // has alpha, which keeps the soft edges. Using crop as both the source and destination rect
    // copies each pixel at its own coordinates under the translation.
    canvas.drawPath(path, cropPaint)
    cropPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(source, crop, crop, cropPaint)
    return result
}

private fun Drawable.toBitmap(): Bitmap {
    // Renders the drawable into a bitmap sized to its bounds, with the bounds' top-left placed at
    // the origin.
    val bitmap = createBitmap(bounds.width(), bounds.height())
    val canvas = Canvas(bitmap)
    canvas.translate(-bounds.left.toFloat(), -bounds.top.toFloat())
    draw(canvas)
    return bitmap
}

fun applyEraserMask(source: Bitmap, eraserMask: MaskRenderer): Bitmap {
    // The result keeps the source's full size. The mask bitmap is placed through its own base
    // matrix, and DST_IN leaves source pixels transparent wherever the mask is transparent.
    val result = createBitmap(
        source.width,
        source.height
    )
    val canvas = Canvas(result)
    val maskPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
    canvas.drawBitmap(source, Matrix(), null)
    canvas.drawBitmap(eraserMask.resultBitmap, eraserMask.baseMatrix, maskPaint)

    return result
}

fun distance(point1: PointF, point2: PointF): Float =
    hypot(point2.x - point1.x, point2.y - point1.y)

fun computeScale(
    baseWidth: Float,
    baseHeight: Float,
    targetWidth: Float,
    targetHeight: Float
): Float {
    val scaleX = targetWidth / baseWidth
    val scaleY = targetHeight / baseHeight
    // The smaller axis ratio makes the whole base fit inside the target. Example: 4000x3000 into
    // 1000x1000 gives min(0.25, 0.333) = 0.25.
    return scaleX.coerceAtMost(scaleY)
}

fun computeScaleInt(
    baseWidth: Int,
    baseHeight: Int,
    targetWidth: Int,
    targetHeight: Int
): Float {
    return computeScale(
        baseWidth.toFloat(),
        baseHeight.toFloat(),
        targetWidth.toFloat(),
        targetHeight.toFloat()
    )
}

fun getExifRotation(inputStream: InputStream?): Int {
    // The stream is closed here. A null stream, a missing tag, mirrored orientations and any other
    // value besides the three plain rotations all give 0.
    if (inputStream == null) {
        return 0
    }
    val orientation = inputStream.use {
        ExifInterface(it).getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            0
        )
    }
    return when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
}

/**
 * Matrix.invert leaves the result as identity when the matrix cannot be inverted.
 */
internal fun invert(matrix: Matrix): Matrix = Matrix().also { matrix.invert(it) }

internal fun mapToRect(srcRect: Rect, matrix: Matrix): Rect {
    val mapped = mapRectToRectF(srcRect, matrix)
    val rect = Rect()
    mapped.round(rect)
    return rect
}

internal fun mapRectToRectF(srcRect: Rect, matrix: Matrix) = mapRectF(RectF(srcRect), matrix)

internal fun mapRectF(srcRect: RectF, matrix: Matrix) =
    RectF().also { matrix.mapRect(it, RectF(srcRect)) }

private fun drawablePath(path: Path, canvas: Canvas) {
    val pathPaint = Paint().apply {
        color = Color.WHITE
        flags = Paint.ANTI_ALIAS_FLAG
    }
    canvas.drawPath(path, pathPaint)
}

/**
 * Draws into a bitmap sized to this rect times scale, plus paddingTop extra rows at the bottom.
 * Translating and then scaling maps each x to scale*(x-left), so the rect's top-left lands at the
 * origin.
 */
private fun Rect.drawToBitmap(
    scale: Float,
    paddingTop: Int = 0,
    draw: Canvas.() -> Unit
): Bitmap {
    val bitmap = createBitmap((width() * scale).toInt(), (height() * scale).toInt() + paddingTop)
    val canvas = Canvas(bitmap)
    canvas.translate(-left * scale, -top * scale)
    canvas.scale(scale, scale)

    canvas.draw()
    return bitmap
}

private fun Rect.drawBitmapRegion(origBitmap: Bitmap, canvas: Canvas) {
    canvas.drawBitmap(origBitmap, this, this, null)
}

/**
 * Create cropped bitmap with mask, and boarded bitmap.
 */
internal fun cropWithBorder(
    source: Bitmap,
    path: Path,
    longSideLength: Int
): Pair<Bitmap, Bitmap> {
    // The path bounds are clipped to the image before the padding is measured, and a path lying
    // fully outside the image throws.
    val border = getBounds(path).apply {
        // Make sure the crop region is within the image
        if (!intersect(0, 0, source.width, source.height)) {
            throw CropOutOfImageException()
        }
    }
    val maxLength = max(border.width(), border.height())
    // The padding is 20 percent of the clipped bounds' longer side. It is added to every edge and
    // then clamped to the image.
    val padding = ceil(0.2 * maxLength).toInt()
    border.apply {
        left = max(left - padding, 0)
        top = max(top - padding, 0)
        right = min(right + padding, source.width)
        bottom = min(bottom + padding, source.height)
    }
    // scale fits the padded long side to longSideLength. Example: 500x300 bounds give padding 100
    // and a 700 long side, so longSideLength 700 gives scale 1. Where clamping trimmed the
    // padding, the output falls short of longSideLength.
    val scale = longSideLength / (maxLength + (padding * 2)).toFloat()
    val mask = border.drawToBitmap(scale) {
        // mask image
        drawablePath(
            path = path,
            canvas = this
        )
    }

    // The source copy gets one extra transparent row below its scaled region. It is returned first
    // and the white mask second.
    val boarded = border.drawToBitmap(scale, 1) {
        // bordered source image
        border.drawBitmapRegion(
            origBitmap = source,
            canvas = this
        )
    }
    return boarded to mask
}
