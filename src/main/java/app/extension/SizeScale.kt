/*
 * Scaling math that fits or fills a source size into a target size or rectangle while keeping its
 * aspect ratio. Fit takes the smaller axis ratio and Fill takes the larger one.
 */
package app.extension

import android.graphics.RectF
import android.util.Size

fun Size.fitWithin(maxSize: Size): Size {
    // A size that already fits is returned unchanged, so this never enlarges.
    if (width <= maxSize.width && height <= maxSize.height) return this
    val scale = computeScale(
        targetSpace = maxSize,
        scaleType = ScaleType.Fit,
    )
    // Truncates, e.g. 400x200 into 100x100 gives scale 0.25, which yields 100x50.
    return Size(
        (width * scale).toInt(),
        (height * scale).toInt(),
    )
}

fun Size.mapSizeToRect(
    target: RectF,
    scaleType: ScaleType,
): RectF {
    require(width > 0 && height > 0) { "The source size must be positive." }
    require(target.width() > 0f && target.height() > 0f) { "The target bounds must be positive." }
    val scale = when (scaleType) {
        ScaleType.Fit -> minOf(
            target.width() / width,
            target.height() / height,
        )

        ScaleType.Fill -> maxOf(
            target.width() / width,
            target.height() / height,
        )
    }
    val mappedWidth = width * scale
    val mappedHeight = height * scale
    // Centers the scaled size on the target. For example, 200x100 mapped Fit into (0,0,100,100)
    // has scale 0.5 and gives (0,25,100,75). Mapped Fill, it has scale 1 and gives
    // (-50,0,150,100).
    val left = target.centerX() - mappedWidth / 2f
    val top = target.centerY() - mappedHeight / 2f
    return RectF(
        left,
        top,
        left + mappedWidth,
        top + mappedHeight,
    )
}

fun Size.computeScale(
    targetSpace: Size,
    scaleType: ScaleType,
): Float {
    // Only the source is validated; a zero target dimension yields a zero ratio on that axis.
    require(width > 0 && height > 0) { "The source size must be positive." }
    val widthScale = targetSpace.width / width.toFloat()
    val heightScale = targetSpace.height / height.toFloat()
    return when (scaleType) {
        ScaleType.Fit -> minOf(widthScale, heightScale)
        ScaleType.Fill -> maxOf(widthScale, heightScale)
    }
}
