/*
 * Image-based media layer holding frame layers, a playback time in seconds and applied filters,
 * serialized under snake_case keys next to the inherited layer properties. Its equals, hashCode
 * and toString each cover these three fields and then defer to the superclass for the inherited
 * state.
 */
package app.imagesource

import filter.model.FilterData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("images_media_layer")
@Serializable
class ImageMediaLayer : MediaLayer(MediaLayerType.Image) {
    @SerialName("image_frame_layers")
    var imageFrameLayers: List<ImageLayer> = emptyList()
    @SerialName("playback_time_sec")
    var playbackTimeSec: Long = 0
    @SerialName("applied_filters")
    var appliedFilters: List<FilterData> = emptyList()

    /**
     * Any other type returns false at once, and the cheaper own fields are compared before
     * super.equals runs.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ImageMediaLayer) return false
        if (imageFrameLayers != other.imageFrameLayers) return false
        if (playbackTimeSec != other.playbackTimeSec) return false
        if (appliedFilters != other.appliedFilters) return false
        if (!super.equals(other)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + imageFrameLayers.hashCode()
        result = 31 * result + playbackTimeSec.hashCode()
        result = 31 * result + appliedFilters.hashCode()
        return result
    }

    /**
     * Own fields come first, then the superclass text after a comma.
     */
    override fun toString(): String {
        var result = ""
        result += "imageFrameLayers: $imageFrameLayers"
        result += ", playbackTimeSec: $playbackTimeSec"
        result += ", appliedFilters: $appliedFilters"
        result += ", ${super.toString()}"
        return result
    }
}
