/*
 * Sealed base for element layers: fixes the layer type to Element and requires a subclass-supplied
 * id.
 */
package app.imagesource

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("com.linecorp.caldanor.editor.model.layer.ElementLayer")
@Serializable
sealed class ElementLayer(private val elementLayerType: ElementLayerType) : Layer(LayerType.Element) {
    abstract val id: String
}
