/*
 * Defines an element-type layer holding an image source path and a list of applied filters. It is
 * serialized under the name "images_media_frame_layer". Its equality, hash and text form combine
 * these two fields with the parent's.
 */
package app.imagesource

import filter.model.FilterData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("images_media_frame_layer")
class ImageLayer : Layer(LayerType.Element) {

    @SerialName("image_source_path")
    var imageSourcePath: String = ""

    @SerialName("applied_filters")
    var appliedFilters: List<FilterData> = listOf()

    override fun equals(other: Any?): Boolean {
        return other is ImageLayer && imageSourcePath == other.imageSourcePath && appliedFilters == other.appliedFilters && super.equals(
            other
        )
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + imageSourcePath.hashCode()
        result = 31 * result + appliedFilters.hashCode()
        return result
    }

    override fun toString(): String {
        return "imageSourcePath: $imageSourcePath, appliedFilters: $appliedFilters, " + super.toString()
    }
}
