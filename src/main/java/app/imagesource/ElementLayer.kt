package app.imagesource

import j20.SerialName
import j20.Serializable

@SerialName("com.linecorp.caldanor.editor.model.layer.ElementLayer")
@Serializable
sealed class ElementLayer(private val elementLayerType: ElementLayerType) : Layer(LayerType.Element)
