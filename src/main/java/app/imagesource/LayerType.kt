/*
 * Top-level layer kinds, serialized as "element" or "media" under layer_type.
 */
package app.imagesource

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("layer_type")
@Serializable
enum class LayerType {
    @SerialName("element")
    Element,
    @SerialName("media")
    Media,
}
