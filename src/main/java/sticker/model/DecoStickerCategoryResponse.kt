/*
 * Kotlinx-serializable wrapper for a response carrying a list of deco sticker categories.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the category list key is absent, decoding yields an empty list.
 */
@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.DecoStickerCategoryResponse")
data class DecoStickerCategoryResponse(
    @SerialName(value = "deco_sticker_category_list")
    val decoStickerCategoryList: List<DecoStickerCategoryDto> = listOf()
)
