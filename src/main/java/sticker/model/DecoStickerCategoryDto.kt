/*
 * A deco-sticker category: its id, the URL of its icon and the URL of its sticker list.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.DecoStickerCategory")
public data class DecoStickerCategoryDto(
    public val id: Long,
    @SerialName("icon_url")
    public val iconUrl: String,
    @SerialName("sticker_list_url")
    public val stickerListUrl: String,
)
