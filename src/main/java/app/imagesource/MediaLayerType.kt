/*
 * Media layer kinds, each serialized under the snake-case name given rather than its constant
 * name.
 */
package app.imagesource

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("media_layer_type")
enum class MediaLayerType {
    @SerialName("image") Image,
    @SerialName("video") Video,
    @SerialName("single_image") SingleImage
}
