package app.overlay

import app.imagesource.Layer

/**
 * Component that can provide snapshots of its layer state.
 */
interface LayerRecorder {
    fun reset()

    fun captureLayerSnapshot(): Layer

    val recordedLayerSnapshot: Layer
}
