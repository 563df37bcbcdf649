/*
 * Horizontal and vertical text alignments in one enum, serialized as lowercase names; transpose
 * maps Left/Right to Top/Bottom.
 */
package app.imagesource

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("text_alignment")
@Serializable
enum class TextAlignment {
    @SerialName("left")
    Left,
    @SerialName("center")
    Center,
    @SerialName("right")
    Right,
    @SerialName("top")
    Top,
    @SerialName("bottom")
    Bottom
}
