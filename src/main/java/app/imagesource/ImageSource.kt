package app.imagesource

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Where an element layer's image comes from, as stored in the project file.
 */
@Serializable
@SerialName("image_source")
sealed class ImageSource {
    /** The element's own default image. */
    @Serializable
    @SerialName("default")
    object DefaultSource : ImageSource()

    /** No image. */
    @Serializable
    @SerialName("none")
    object NoneSource : ImageSource()

    /** A downloaded deco-frame file, with the id of its frame. */
    @Serializable
    @SerialName("deco_frame_file")
    data class ElleTo(@SerialName("source_id") val sourceId: Long, val uri: String) : ImageSource()

    /** A deco-frame image bundled with the app. */
    @Serializable
    @SerialName("deco_frame_resource")
    data class LocalObdeNexResource(@SerialName("res_id") val resId: Int) : ImageSource()

    @Serializable
    @SerialName("local")
    data class LocalSource(val uri: String) : ImageSource()

    @Serializable
    @SerialName("remote")
    data class RemoteSource(val url: String) : ImageSource()

    @Serializable
    @SerialName("shape")
    data class ShapeSource(@SerialName("shape_mask") val shapeMask: ShapeMask) : ImageSource()

    companion object
}
