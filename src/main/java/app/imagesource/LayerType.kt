package app.imagesource

import j20.SerialName
import j20.Serializable

@SerialName("layer_type")
@Serializable
enum class LayerType {
    @SerialName("element")
    Element,
    @SerialName("media")
    Media,
}
