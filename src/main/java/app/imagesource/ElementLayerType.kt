/*
 * Kinds of element layer, each serialized as its lowercase name; ElementLayer takes one of these
 * in its constructor.
 */
package app.imagesource

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("element_layer_type")
@Serializable
enum class ElementLayerType {
    @SerialName("image")
    Image,
    @SerialName("text")
    Text,
    @SerialName("apng")
    Apng,
    @SerialName("lottie")
    Lottie,
    @SerialName("overlay")
    Overlay,
    @SerialName("brush")
    Brush,
}
