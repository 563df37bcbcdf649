/*
 * Serializable image layer that adds an image source and a colorize color, and extends the base
 * layer's equality, hashing and text form with them.
 */
package app.imagesource

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("image_element_layer")
class ImageElementLayer(
    override val id: String
) :
    ElementLayer(elementLayerType = ElementLayerType.Image) {
    @SerialName("image_source")
    var imageSource: ImageSource = ImageSource.DefaultSource

    @SerialName("colorize_color")
    var colorizeColor: String = "#00000000"

    override fun equals(other: Any?): Boolean =
        other is ImageElementLayer && id == other.id && imageSource == other.imageSource && colorizeColor == other.colorizeColor && super.equals(
            other
        )

    /**
     * Mixes the same fields that equals compares into the base hash, so equal layers hash alike;
     * changing either var later changes the hash.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + imageSource.hashCode()
        result = 31 * result + colorizeColor.hashCode()
        return result
    }

    override fun toString(): String {
        return "imageSource: $imageSource, colorizeColor: $colorizeColor, ${super.toString()}"
    }
}
