/*
 * A sticker's image: its sticker_id, a type string, a url that may be null and a has_image flag.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.StickerImageResponse")
public data class StickerImageResponseDto(
    @SerialName("sticker_id")
    public val stickerId: Long,
    public val type: String,
    public val url: String?,
    @SerialName("has_image")
    public val hasImage: Boolean,
)
