/*
 * The sticker types, static or animation.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.StickerType")
enum class StickerTypeDto {
    /**
     * Encoded in lowercase; JsonNames lists the uppercase form as an alternative name for
     * decoding.
     */
    @SerialName("static") @JsonNames("STATIC") STATIC,
    @SerialName("animation") @JsonNames("ANIMATION") ANIMATION;

    /**
     * For ANIMATION this gives "animation", the same as its SerialName.
     */
    val serialName: String
        get() = name.lowercase()
}
