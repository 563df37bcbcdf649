package app.media

import android.util.Size
import androidx.media3.common.VideoSize
import kotlin.math.abs

private fun VideoSize.displayAspectRatio(): Float {
    // A zero width or height gives ratio 0. A rotation of 90 or 270 inverts a positive ratio.
    val calculatedAspectRatio = if (this.height == 0 || this.width == 0) {
        0f
    } else {
        (this.width* this.pixelWidthHeightRatio) / this.height
    }

    return if(calculatedAspectRatio > 0 && (this.unappliedRotationDegrees == 90 || this.unappliedRotationDegrees == 270)) {
        (1/calculatedAspectRatio)
    }
    else {
        calculatedAspectRatio
    }
}

/**
 * Fits inside maxWidth x maxHeight. Ratios within 1% of the box return the box itself. Ratio 2.0
 * into 1000x1000 gives 1000x500. A zero ratio gives width 0.
 */
internal fun VideoSize.fitSize(
    maxWidth: Int,
    maxHeight: Int,
): Size {

    val aspectRatio = displayAspectRatio()

    val aspectRatioDiff = (aspectRatio / (maxWidth.toFloat()/maxHeight) - 1)

    // aspectRatioDiff near 0 means the same aspect ratio
    if (abs(aspectRatioDiff) <= 0.01f ) {
        return Size(maxWidth, maxHeight)
    }

    // positive means video is fat, negative means video is slim.
    return if (aspectRatioDiff > 0) {
        // Keep the width and derive the height from the aspect ratio.
        Size(maxWidth, (maxWidth.toFloat() / aspectRatio).toInt())
    }
    else{
        Size((aspectRatio * maxHeight).toInt(), maxHeight)
    }
}
