package app.imagesource

import filter.model.FilterData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The media layer of a static sticker: one photo and the filters applied to it.
 */
@Serializable
@SerialName("single_image_media_layer")
class SingleImageLayer : MediaLayer(MediaLayerType.SingleImage) {
    @SerialName("image_source_path")
    var imageSourcePath: String = ""

    @SerialName("applied_filters")
    var appliedFilters: List<FilterData> = emptyList()
}
