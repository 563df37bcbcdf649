/*
 * Contract for stroke-based object segmentation: set an image, turn strokes into a mask bitmap,
 * then reset or close.
 */
package app.segmentation

import android.graphics.Bitmap
import com.linecorp.caldanor.zenretia.segmentation.ObjectSelectionStroke
import java.io.Closeable

interface ObjectSegmenter : Closeable {
    suspend fun setImage(source: Bitmap)

    suspend fun segment(strokes: List<ObjectSelectionStroke>): Bitmap

    fun reset()
}
