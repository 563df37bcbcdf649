package app.overlay

import app.imagesource.Layer

/**
 * Component that can provide snapshots of its layer state.
 */
interface LayerRecorder {
    fun recordScene()

    val currentLayer: Layer

    /**
     * The layer recorded by the last recordScene, or null before the first.
     */
    val recordedLayerSnapshot: Layer?
}
