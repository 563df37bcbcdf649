/*
 * Serializable overlay layer that holds a frame image and a mask image, both starting as
 * DefaultSource and reassignable. Equality, hashing and the text form combine the id and both
 * sources with the ElementLayer state, so two layers are equal only when all of them agree.
 */
package app.imagesource

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("overlay_element_layer")
class OverlayElementLayer(override val id: String) : ElementLayer(ElementLayerType.Overlay) {

    @SerialName("frame_source")
    var frameSource: ImageSource = ImageSource.DefaultSource
    @SerialName("mask_source")
    var maskSource: ImageSource = ImageSource.DefaultSource

    override fun equals(other: Any?): Boolean {
        if (other !is OverlayElementLayer) return false
        if (
            id == other.id &&
            frameSource == other.frameSource &&
            maskSource == other.maskSource &&
            super.equals(other)
        ) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // The hash starts from the base layer's hash and folds in the same fields that equals
        // compares, so equal layers keep equal hashes.
        var result = super.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + frameSource.hashCode()
        result = 31 * result + maskSource.hashCode()
        return result
    }

    override fun toString(): String {
        return "frameSource: ${frameSource}, maskSource: ${maskSource}, ${super.toString()}"
    }
}
