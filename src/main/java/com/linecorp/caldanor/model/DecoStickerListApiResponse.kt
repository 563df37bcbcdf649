/*
 * Decodes a JSON object whose deco_sticker_list key holds the list of DecoSticker entries.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DecoStickerListApiResponse(
    @SerialName("deco_sticker_list")
    val decoStickerList: List<DecoSticker>
)
