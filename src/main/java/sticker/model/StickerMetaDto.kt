/*
 * A sticker's title and description in one language; both may be null.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.StickerMeta")
public data class StickerMetaDto(
    public val language: String,
    public val description: String?,
    public val title: String?,
)
