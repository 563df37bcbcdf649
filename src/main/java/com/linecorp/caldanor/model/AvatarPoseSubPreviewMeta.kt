/*
 * Serializable sticker id paired with a four-Long bounding box; getBoundingBoxRect adds 1 to right
 * and bottom, so [0,0,9,9] becomes a 10×10 Rect.
 */
package com.linecorp.caldanor.model

import android.graphics.Rect
import kotlinx.serialization.Serializable

@Serializable
data class AvatarPoseSubPreviewMeta(
    val stickerId: String,
    val boundingBox: List<Long>,
) {
    /**
     * left, top, right, bottom
     */
    fun getBoundingBoxRect() = Rect(
        boundingBox[0].toInt(),
        boundingBox[1].toInt(),
        boundingBox[2].toInt() + 1,
        boundingBox[3].toInt() + 1,
    )
}
