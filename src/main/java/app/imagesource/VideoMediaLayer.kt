/*
 * Serializable video media layer with a mutable source path, start and end times and list of
 * applied filters, all starting empty or zero so it can be built first and filled in afterwards.
 */
package app.imagesource

import filter.model.FilterData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("video_media_layer")
class VideoMediaLayer() : MediaLayer(mediaLayerType = MediaLayerType.Video) {
    @SerialName("video_source_path")
    var videoSourcePath: String = ""

    @SerialName("start_time")
    var startTimeUs: Long = 0L

    @SerialName("end_time")
    var endTimeUs: Long = 0L

    @SerialName("applied_filters")
    var appliedFilters: List<FilterData> = listOf()
}
