/*
 * Holds a region found in an image, with its bounding Rect and a thumbnail Bitmap, typed as either
 * Face or Entire.
 */
package com.linecorp.caldanor.model

import android.graphics.Bitmap
import android.graphics.Rect

sealed class DetectedObject(val rectangle: Rect, val thumbnail: Bitmap) {
    class Face(rectangle: Rect, thumbnail: Bitmap) : DetectedObject(rectangle, thumbnail)
    class Entire(rectangle: Rect, thumbnail: Bitmap) : DetectedObject(rectangle, thumbnail)
}
