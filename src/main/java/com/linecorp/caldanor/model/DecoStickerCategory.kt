/*
 * Decodes one sticker category: its icon and the URL that lists its stickers.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so every key must be present.
 */
@Serializable
data class DecoStickerCategory(
    val id: Long,
    @SerialName("icon_url")
    val iconUrl: String,
    @SerialName("sticker_list_url")
    val stickerListUrl: String,
)
