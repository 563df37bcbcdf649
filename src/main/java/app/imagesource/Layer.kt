/*
 * Base serialized shape of every layer: size, anchor point, rotation, scale and horizontal flip,
 * plus the layer type that subclasses pass up. Equality, hashing and the string form all cover the
 * same eight properties, which subclass overrides can fold in through super. Scale defaults to 0f
 * like the other numbers.
 */
package app.imagesource

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("com.linecorp.caldanor.editor.model.layer.Layer")
@Serializable
sealed class Layer(@SerialName("layer_type") private val layerType: LayerType) {
    var height: Int = 0
    var width: Int = 0
    @SerialName("anchor_x")
    var anchorPointX: Float = 0f
    @SerialName("anchor_y")
    var anchorPointY: Float = 0f
    var rotation: Float = 0f
    var scale: Float = 0f
    @SerialName("is_flipped_horizontal")
    var isFlippedHorizontal: Boolean = false

    /**
     * Accepts any Layer, so this check alone ignores the concrete subclass; an override such as
     * ImageMediaLayer's adds its own type check first.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Layer) return false
        val layer = other
        return layerType == layer.layerType &&
                height == layer.height &&
                width == layer.width &&
                anchorPointX == layer.anchorPointX &&
                anchorPointY == layer.anchorPointY &&
                rotation == layer.rotation &&
                scale == layer.scale &&
                isFlippedHorizontal == layer.isFlippedHorizontal
    }

    /**
     * Folds the properties in the same order as equals with the usual 31 multiplier, starting from
     * the layerType hash; height and width are added as raw Ints.
     */
    override fun hashCode(): Int {
        var result: Int
        result = layerType.hashCode()
        result = 31 * result + height
        result = 31 * result + width
        result = 31 * result + anchorPointX.hashCode()
        result = 31 * result + anchorPointY.hashCode()
        result = 31 * result + rotation.hashCode()
        result = 31 * result + scale.hashCode()
        result = 31 * result + isFlippedHorizontal.hashCode()
        return result
    }

    /**
     * Gives comma-separated name: value pairs, e.g. "layerType: Element, height: 0, width: 0, …"
     * for a fresh element layer.
     */
    override fun toString(): String {
        var result: String
        result = "layerType: $layerType"
        result += ", height: $height"
        result += ", width: $width"
        result += ", anchorPointX: $anchorPointX"
        result += ", anchorPointY: $anchorPointY"
        result += ", rotation: $rotation"
        result += ", scale: $scale"
        result += ", isFlippedHorizontal: $isFlippedHorizontal"
        return result
    }
}
