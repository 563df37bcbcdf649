/*
 * Maps one sticker's snake_case JSON keys onto Kotlin properties.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent sticker_types key decodes to an empty list, and each element goes through
 * StickerTypeSerializer.
 */
@Serializable
data class DecoSticker(
    val id: Long,
    @SerialName("thumbnail_url")
    val thumbnailUrl: String,
    @SerialName("image_url")
    val imageUrl: String,
    @SerialName("sticker_types")
    val stickerTypes: List<@Serializable(with = StickerTypeSerializer::class) StickerType> = emptyList(),
)
