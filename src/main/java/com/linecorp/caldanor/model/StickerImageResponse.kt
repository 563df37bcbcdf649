/*
 * Serializable record of one sticker image: its type, optional URL, and whether an image exists.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StickerImageResponse(
    @SerialName("sticker_id") val stickerId: Long,
    val type: String,
    val url: String?,
    @SerialName("has_image") val hasImage: Boolean
)
