package app.model

import android.graphics.Bitmap

/**
 * One decoded frame for a requested time. The bitmap is null when no frame could be produced for
 * that time (for example after the end of the stream).
 */
data class FrameResult(
    val bitmap: Bitmap?,
    val timeUs: Long,
)
