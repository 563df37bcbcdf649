package app.imagesource

import kotlinx.serialization.Serializable
import kotlin.time.Duration
import kotlin.time.Duration.Companion.microseconds
import kotlin.time.Duration.Companion.seconds

/**
 * A sticker project as saved in its project file: the canvas size and its layers, bottom first.
 */
@Serializable
class Composition(val width: Int, val height: Int) {
    val layers: MutableList<Layer> = mutableListOf()

    fun addLayer(layer: Layer) {
        layers.add(layer)
    }

    fun findMediaLayer(): MediaLayer? = layers.firstOrNull { it is MediaLayer } as MediaLayer?

    /** The playing time of the media layer; null for a still project. */
    fun calculateDuration(): Duration? = when (val layer = findMediaLayer()) {
        is VideoMediaLayer -> (layer.endTimeUs - layer.startTimeUs).microseconds
        is ImageMediaLayer -> layer.playbackTimeSec.seconds
        else -> null
    }
}
