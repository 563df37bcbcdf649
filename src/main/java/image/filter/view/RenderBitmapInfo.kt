package image.filter.view

import android.graphics.Bitmap

/**
 * Class to store a Bitmap together with a key identifying its source (e.g. a Uri).
 *
 * [GpuImageView.setImage] compares [key] to avoid uploading the same texture repeatedly.
 *
 */
data class RenderBitmapInfo(
    val bitmap: Bitmap,
    val key: Any?,
) {
    /**
     * Replaces the generated form, which would print the name RenderBitmapInfo.
     */
    override fun toString(): String = "RenderBitmap(bitmap=$bitmap, key=$key)"
}
