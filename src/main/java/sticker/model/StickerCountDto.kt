/*
 * A single sticker count, carried in the number field.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.StickerCount")
public data class StickerCountDto(
    public val number: Int,
)
