package brush.touch

import android.graphics.Bitmap

/**
 * Factory for creating and loading brush tip bitmaps.
 */
interface BrushTipFactory {

    /**
     * Creates a new brush tip bitmap.
     *
     * @param sizePx the tip size in pixels
     * @param hardness the edge hardness
     */
    fun createTip(sizePx: Int, hardness: Float): Bitmap

    /**
     * Loads a brush tip bitmap from a resource.
     *
     * @param resId the resource identifier
     * @param sizePx the tip size in pixels
     */
    fun loadTip(resId: Int, sizePx: Int): Bitmap
}
