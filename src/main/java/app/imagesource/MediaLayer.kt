/*
 * Sealed serializable base that gives each media layer subclass a media kind and places it in the
 * media layer category.
 */
package app.imagesource

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.editor.model.layer.MediaLayer")
sealed class MediaLayer(private val mediaLayerType: MediaLayerType) :
    Layer(LayerType.Media)
