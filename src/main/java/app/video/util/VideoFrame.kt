/*
 * Pairs a nullable Bitmap frame with a timeUs value; it holds data only.
 */
package app.video.util

import android.graphics.Bitmap

data class VideoFrame(
    val frame: Bitmap?,
    val timeUs: Long
)
