/*
 * Wraps the category list held under the deco_sticker_category_list key.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The list has no default, so a response without that key fails to decode.
 */
@Serializable
data class DecoStickerCategoryListApiResponse(
    @SerialName("deco_sticker_category_list")
    val decoStickerCategoryList: List<DecoStickerCategory>
)
