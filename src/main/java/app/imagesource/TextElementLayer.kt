/*
 * Holds the editable state of a text layer: its content, colours, border, font source, alignment,
 * size and orientation, serialized with snake_case names. It extends ElementLayer with the Text
 * type. Its equals, hashCode and toString each combine every field declared here with the parent's
 * result. All fields are mutable and feed hashCode, so editing a layer that sits in a hash-based
 * collection changes its hash.
 */
package app.imagesource

import app.overlay.Orientation
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("text_element_layer")
class TextElementLayer(
    override val id: String
) : ElementLayer(ElementLayerType.Text) {

    var text: String = ""

    /**
     * Colours are kept as '#'-prefixed eight-digit hex strings rather than integers, so they
     * serialize as readable text.
     */
    @SerialName("text_color")
    var textColor: String = "#FF000000"

    @SerialName("background_color")
    var backgroundColor: String = "#00000000"

    @SerialName("text_border_color")
    var textBorderColor: String = "#FFFFFFFF"

    @SerialName("text_border_width")
    var textBorderWidthPx: Float = 0f

    @SerialName("font_source")
    var fontSource: FontSource = FontSource.DefaultFontSource

    @SerialName("text_alignment")
    var textAlignment: TextAlignment = TextAlignment.Left

    @SerialName("font_size")
    var fontSize: Float = 24f

    @SerialName("text_orientation")
    var textOrientation: Orientation = Orientation.HORIZONTAL

    /**
     * Two layers match only when both are TextElementLayer, every field below is equal, and
     * ElementLayer's own check also passes.
     */
    override fun equals(other: Any?): Boolean {
        return (
            other is TextElementLayer &&
            id == other.id &&
            text == other.text &&
            textColor == other.textColor &&
            backgroundColor == other.backgroundColor &&
            textBorderColor == other.textBorderColor &&
            textBorderWidthPx == other.textBorderWidthPx &&
            fontSource == other.fontSource &&
            textAlignment == other.textAlignment &&
            fontSize == other.fontSize &&
            textOrientation == other.textOrientation &&
            super.equals(other)
        )
    }

    /**
     * Starts from the parent hash, then multiplies by 31 and adds each field in the same order
     * that equals compares them. Int overflow wraps silently.
     */
    override fun hashCode() = super.hashCode()
        .times(31)
        .plus(id.hashCode())
        .times(31)
        .plus(text.hashCode())
        .times(31)
        .plus(textColor.hashCode())
        .times(31)
        .plus(backgroundColor.hashCode())
        .times(31)
        .plus(textBorderColor.hashCode())
        .times(31)
        .plus(textBorderWidthPx.hashCode())
        .times(31)
        .plus(fontSource.hashCode())
        .times(31)
        .plus(textAlignment.hashCode())
        .times(31)
        .plus(fontSize.hashCode())
        .times(31)
        .plus(textOrientation.hashCode())

    /**
     * The id is not printed here. The parent's string is appended last.
     */
    override fun toString() = "text: $text" +
            ", textColor: $textColor" +
            ", backgroundColor: $backgroundColor" +
            ", textBorderColor: $textBorderColor" +
            ", textBorderWidthPx: $textBorderWidthPx" +
            ", fontSource: $fontSource" +
            ", textAlignment: $textAlignment" +
            ", fontSize: $fontSize" +
            ", textOrientation: $textOrientation" +
            ", ${super.toString()}"

}
